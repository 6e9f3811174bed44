/*
 * Adapts a native KCP transport to IRtcTransport. create parses the URL query into JSON and builds
 * the native object, the SerialExecutor, a Timer and a 20 ms poll task. After that, connect, send,
 * poll and destroy reach the native side only as tasks queued on that executor. Native events and
 * messages are relayed to the callback, with failure codes turned into exception names. The first
 * send after each connect carries the parsed URL info. create must run before any other call,
 * because connect, send and destroy dereference the executor without a null check.
 */
package com.baidu.rtc.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.rtc.base.util.SerialExecutor;
import com.baidu.rtc.ndk.NdkKcpTransport;
import com.baidu.rtc.service.transport.IRtcTransport;
import com.quavito.Logging;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class KcpTransport implements IRtcTransport {

    private static final String TAG = "brtc_kcp";
    private static final String PROTOCOL = "brtc-protocol";
    private NdkKcpTransport nativeTransport = null;
    private IRtcTransport.Callback callback = null;
    private IRtcTransport.Params params = null;
    private JSONObject urlInfo = null;
    private String host;
    private int port;
    private boolean connected = false;
    private SerialExecutor executor = null;
    private TimerTask pollTask = null;
    private Timer timer = null;
    /**
     * Old state 3 marks a failure. New state 1, 3 and 2 are reported as timeout, network error and
     * DNS failure names, and any other pair passes the native description through unchanged.
     */
    private NdkKcpTransport.NativeCallback nativeCallback = new NdkKcpTransport.NativeCallback() {
        @Override
        public void onEvent(int oldState, int newState, String description) {
            if (callback != null) {
                if (oldState == 3) {
                    // 失败错误
                    Logging.d(TAG, "failType, what:" + newState + ",msg:" + description);
                    // Polling and the executor are torn down for every failure before the callback
                    // hears of it, including failure codes that are not mapped below.
                    destroy();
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
        // Clearing the flag makes the next send wrap its message with rtcUrlInfo again.
        connected = false;
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (nativeTransport == null) {
                        return;
                    }
                    // Shutdown can be requested between queuing and running, so the task checks
                    // again before touching the native side.
                    if (executor.isShutdown()) {
                        return;
                    }
                    // The native connect gets the whole URL string plus the port parsed in create,
                    // which is -1 when the URL had no port.
                    nativeTransport.connect(params.url, port, PROTOCOL);
                }
            });
        }
        return 0;
    }

    @Override
    public int create(Callback callback, Params params) throws Exception {
        this.callback = callback;
        this.params = params;
        // parseUrl also fills host and port as a side effect.
        urlInfo = parseUrl(params.url);
        nativeTransport = new NdkKcpTransport(nativeCallback, params.nativeParam, params.nativeExtraParam, params.kcpParam,
                params.kcpExtraParam);
        // An existing executor is reused, even one already shut down by an earlier destroy.
        if (executor == null) {
            executor = new SerialExecutor();
        }
        timer = new Timer();
        // Timer.schedule with this delay and period gives the first poll after 20 ms, then one
        // every 20 ms measured from the previous run.
        startPolling(20);
        return 0;
    }

    @Override
    public int destroy() {
        if (pollTask != null) {
            pollTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Unlike the connect, send and poll tasks, this task does not re-check isShutdown, so
        // shutting down right after queuing it does not make it skip the native destroy.
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (nativeTransport == null) {
                        return;
                    }
                    nativeTransport.destroy();
                }
            });
        }
        try {
            executor.shutdown();
            // Waits at most 100 ms; the result is only logged, and destroy returns 0 either way.
            Logging.d(TAG, "release, executor shutdown:" + executor.awaitTermination(100,
                    TimeUnit.MILLISECONDS));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public void networkChanged(int oldState, int newState) {
        Log.e(TAG, "onNetworkStateChanged, newState " + newState);
        if (nativeTransport != null) {
            nativeTransport.networkChange(newState);
            if (callback != null) {
                // After forwarding the new state, a synthetic failure event (3, 0) is sent
                // straight to the callback whatever newState was; it bypasses nativeCallback, so
                // no teardown happens.
                callback.onEvent(3, 0, "SocketException");
            }
        }
    }

    @Override
    public int send(String message) {
        if (nativeTransport == null) {
            return -1;
        }
        // First message after connect: it must be JSON, and rtcUrlInfo is added to it (putOpt
        // skips a null urlInfo). If parsing fails, connected stays false, nothing is sent and 0 is
        // still returned.
        if (!connected) {
            try {
                final JSONObject jsonObject = new JSONObject(message);
                jsonObject.putOpt("rtcUrlInfo", urlInfo);
                // Set before the task runs, so a second send issued right away goes out verbatim
                // even if the wrapped message has not been sent yet.
                connected = true;
                if (!executor.isShutdown()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeTransport == null) {
                                return;
                            }
                            if (executor.isShutdown()) {
                                return;
                            }
                            nativeTransport.send(jsonObject.toString());
                        }
                    });
                }
                Logging.d(TAG, "kcptransport send message:" + message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        // Later messages are queued verbatim; -1 is returned only when create was never called.
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (nativeTransport == null) {
                        return;
                    }
                    if (executor.isShutdown()) {
                        return;
                    }
                    nativeTransport.send(message);
                }
            });
        }
        return 0;
    }

    /**
     * Replaces any earlier poll task. Each tick only queues a poll on the executor, so a slow
     * native poll delays the polls behind it instead of running beside them.
     */
    public void startPolling(int intervalMs) {
        if (pollTask != null) {
            pollTask.cancel();
        }
        pollTask = new TimerTask() {
            @Override
            public void run() {
                if (!executor.isShutdown()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // timer is nulled by destroy, so polls still queued after teardown do
                            // nothing.
                            if (nativeTransport == null || timer == null) {
                                return;
                            }
                            if (executor.isShutdown()) {
                                return;
                            }
                            nativeTransport.poll();
                        }
                    });
                }
            }
        };
        // Without a live timer (before create or after destroy) the task is built but never
        // scheduled.
        if (timer != null) {
            timer.schedule(pollTask, intervalMs, intervalMs);
            Logging.d(TAG, "kcptransport schedule task:" + intervalMs);
        }
    }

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
            // Only logged; the negative port is still used by connect.
            if (port < 0) {
                Logging.e(TAG, "quicTransport port invalid:" + port);
            }
            Logging.d(TAG, "urlParse:" + jsonObject.toString() + ", host:" + host + ", port:" + port);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
