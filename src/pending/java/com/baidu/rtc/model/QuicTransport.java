/*
 * Adapts a native QUIC transport to IRtcTransport, with the same event mapping, URL parsing and
 * first-message wrapping as the KCP variant. Every native call runs directly on the caller's
 * thread, with no executor and no polling. create must come first, since connect and destroy use
 * the native object without a null check, and connect sends the host and port that create parsed
 * from the URL.
 */
package com.baidu.rtc.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.rtc.ndk.NdkQTransport;
import com.baidu.rtc.service.transport.IRtcTransport;
import com.quavito.Logging;

import java.util.Set;

import org.json.JSONObject;

public class QuicTransport implements IRtcTransport {

    private static final String TAG = "brtc_quic";
    private NdkQTransport nativeTransport = null;
    private IRtcTransport.Callback callback = null;
    private IRtcTransport.Params params = null;
    private JSONObject urlInfo = null;
    private String host;
    private int port;
    private boolean connected = false;
    private static final String PROTOCOL = "brtc-protocol";

    /**
     * Maps failure codes exactly as the KCP transport does, but does not tear anything down on a
     * failure.
     */
    private NdkQTransport.NativeCallback nativeCallback = new NdkQTransport.NativeCallback() {
        @Override
        public void onEvent(int oldState, int newState, String description) {
            if (callback != null) {
                if (oldState == 3) {
                    // 失败错误
                    Logging.d(TAG, "failType, what:" + newState + ",msg:" + description);
                    if (newState == 1) { //timeout
                        callback.onEvent(oldState, newState, "SocketTimeoutException");
                        return;
                    }
                    if (newState == 3) {
                        callback.onEvent(oldState, newState, "NetworkErrorException");
                        return;
                    }
                    if (newState == 2) { //dns fail
                        callback.onEvent(oldState, newState, "DnsResolveException");
                        return;
                    }
                }
                callback.onEvent(oldState, newState, description);
            }
        }

        @Override
        public void onMessage(String message) {
            Logging.d(TAG, "mNativeCallback, message:" + message);
            if (callback != null) {
                callback.onMessage(message);
            }
        }
    };

    @Override
    public int connect() {
        connected = false;
        // host is null and port is 0 if the URL was empty, because parseUrl then never sets them.
        nativeTransport.connect(host, port, PROTOCOL);
        return 0;
    }

    @Override
    public int create(Callback callback, Params params) throws Exception {
        this.callback = callback;
        this.params = params;
        urlInfo = parseUrl(params.url);
        nativeTransport = new NdkQTransport(nativeCallback, params.nativeParam, params.nativeExtraParam);
        return 0;
    }

    @Override
    public int destroy() {
        nativeTransport.destroy();
        return 0;
    }

    @Override
    public void networkChanged(int oldState, int newState) {
        Log.e(TAG, "onNetworkStateChanged, newState " + newState);
        if (nativeTransport != null) {
            nativeTransport.networkChange(newState);
            if (callback != null) {
                // Reports a synthetic failure (3, 0) whatever newState was, directly to the
                // callback.
                callback.onEvent(3, 0, "SocketException");
            }
        }
    }

    @Override
    public int send(String message) {
        if (nativeTransport == null) {
            return -1;
        }
        if (!connected) {
            try {
                final JSONObject jsonObject = new JSONObject(message);
                jsonObject.putOpt("rtcUrlInfo", urlInfo);
                // connected is set only after the native send returns, so a non-JSON first message
                // or a throwing send leaves it false and the next send tries the wrap again.
                nativeTransport.send(jsonObject.toString());
                connected = true;
                Logging.d(TAG, "send message:" + message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        nativeTransport.send(message);
        return 0;
    }

    /**
     * Turns query parameters into a JSON object and records host and port. An empty URL returns
     * null, and a port below 0 is only logged.
     */
    private JSONObject parseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            Uri uri = Uri.parse(url);
            Set<String> keySet = uri.getQueryParameterNames();
            for (String key : keySet) {
                jsonObject.putOpt(key, uri.getQueryParameter(key));
            }
            host = uri.getHost();
            port = uri.getPort();
            if (port < 0) {
                Logging.e(TAG, "quicTransport port invalid:" + port);
            }
            Logging.d(TAG, "urlParse:"+ jsonObject.toString() + ", host:" + host + ", port:" + port);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
