/*
 * init registers three transport builders in TransportRegistry under ids 1 (QUIC), 2 (KCP) and 0
 * (OkHttp), then loads the native library. Each builder returns a new transport instance per
 * build() call. loadSrImpl is separate: it hands a class looked up by name to SrManager.
 */
package com.baidu.rtc.model;

import android.util.Log;

import com.baidu.cloud.network.internal.OkHttpTransportImpl;
import com.baidu.rtc.last.TransportRegistry;
import com.baidu.rtc.ndk.NdkLoader;
import com.baidu.rtc.service.sr.SrManager;
import com.baidu.rtc.service.transport.IRtcTransport;

public class TransportLoader {

    private static void registerTransports() {
        TransportRegistry.register(1, new IRtcTransport.Builder() {
            @Override
            public IRtcTransport build() {
                return new QuicTransport();
            }
        });
        Log.i("brtc_model", "RtcQUICTransport static load!");

        TransportRegistry.register(2, new IRtcTransport.Builder() {
            @Override
            public IRtcTransport build() {
                return new KcpTransport();
            }
        });
        Log.i("brtc_model", "RtcKcpTransport static load!");

        TransportRegistry.register(0, new IRtcTransport.Builder() {
            @Override
            public IRtcTransport build() {
                return new OkHttpTransportImpl();
            }
        });
        Log.i("brtc_model", "OkHttpTransportImpl static load!");
    }

    private static final String SR_IMPL_CLASS = "com.baidu.rtc.cloud.bridge.sr.RtcVideoFrameSRImpl";

    /**
     * Any failure to find or register the class is swallowed, which leaves SrManager untouched.
     */
    public static void loadSrImpl() {
        try {
            Class srClazz = TransportRegistry.loadClass(SR_IMPL_CLASS);
            SrManager.setImplClass(srClazz);
        } catch (Exception ignore) {
        }
    }

    public static void init() {
        registerTransports();
        // 注册传输之后加载native库
        NdkLoader.loadLibrary();
    }
}
