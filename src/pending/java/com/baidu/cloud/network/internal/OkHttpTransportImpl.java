/*
 * Implements IRtcTransport over an OkHttp WebSocket. create builds the client (subprotocol header,
 * timeouts and ping from Options, time-bounded DNS) and the request from opts.url; connect opens a
 * WebSocket with them and turns listener callbacks into numeric events, 0 open, 1 closing, 2
 * closed and 3 failure, plus text messages. send writes text to the current socket, and destroy
 * closes it and clears client, request and socket, so create must run before connect and must run
 * again after destroy.
 */
package com.baidu.cloud.network.internal;

import android.accounts.NetworkErrorException;

import com.baidu.rtc.base.log.Logger;
import com.baidu.rtc.service.transport.IRtcTransport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class OkHttpTransportImpl implements IRtcTransport {
    public static final String OK_TAG = "brtc_okHttp";

    /**
     * mHttpClient and mRequest are set by create and cleared by destroy; connect needs both to be
     * non-null.
     */
    private OkHttpClient mHttpClient;
    private WebSocket mWebSocket;
    private Request mRequest;

    private IRtcTransport.Callback mCallback;
    private Options mOptions;

    @Override
    public int connect() {
        // Returns -1 without opening anything when create was never called, the request could not
        // be built, or destroy has run.
        if (null != mHttpClient
                && null != mRequest) {
            // Each call opens a new WebSocket and overwrites mWebSocket; the previous socket is
            // not closed here.
            mWebSocket = mHttpClient.newWebSocket(mRequest, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    Logger.info(OK_TAG, "BRtm connection successed.");
                    if (mCallback != null)
                        mCallback.onEvent(0, 0, "");
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    Logger.info(OK_TAG, "BRtm connection onClosing: " + reason);
                    if (mCallback != null)
                        mCallback.onEvent(1, code, reason);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    Logger.info(OK_TAG, "BRtm connection onClosed: " + reason);
                    if (mCallback != null)
                        mCallback.onEvent(2, code, reason);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    // t may be null here; it is logged either way.
                    if(null != t){
                        Logger.error(OK_TAG, "BRtm connection onFailure: " + t.toString());
                        t.printStackTrace();
                    }else{
                        Logger.error(OK_TAG, "BRtm connection onFailure.");
                    }
                    if (mCallback != null) {
                        // "null" remains as the text when t matches none of the checks below,
                        // including when t is null.
                        String error = "null";
                        // Order matters: SocketException, SocketTimeoutException, SSLException and
                        // ProtocolException all extend IOException, so IOException must be tested
                        // last or all of them would be reported as "IOException".
                        // SocketTimeoutException does not extend SocketException, so a read
                        // timeout reaches its own branch and is reported as
                        // "SocketTimeoutException".
                        if (t instanceof SocketException) {
                            Logger.error(OK_TAG, "onFailure: java.lang.SocketException");
                            error = "SocketException";
                        } else if (t instanceof NetworkErrorException) {
                            Logger.error(OK_TAG, "onFailure: java.lang.NetworkErrorException");
                            error = "NetworkErrorException";
                        } else if (t instanceof SocketTimeoutException) {
                            Logger.error(OK_TAG, "onFailure: java.lang.SocketTimeoutException");
                            error = "SocketTimeoutException";
                        } else if (t instanceof NumberFormatException) {
                            Logger.error(OK_TAG, "onFailure: java.lang.NumberFormatException");
                            error = "NumberFormatException";
                        } else if (t instanceof NullPointerException) {
                            Logger.error(OK_TAG, "onFailure: java.lang.NullPointerException");
                            error = "NullPointerException";
                        } else if(t instanceof SSLException) {
                            Logger.error(OK_TAG, "onFailure: SSLException");
                            error = "SSLException";
                        } else if(t instanceof ProtocolException) {
                            Logger.error(OK_TAG, "onFailure: ProtocolException");
                            error = "ProtocolException";
                        } else if(t instanceof IOException) {
                            Logger.error(OK_TAG, "onFailure: IOException");
                            error = "IOException";
                        }

                        // The code is the HTTP status of the handshake response when there is one,
                        // for example 403 on a refused upgrade, and -1 otherwise.
                        mCallback.onEvent(3,
                                response != null ? response.code() : -1, error);
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    if (mCallback != null)
                        mCallback.onMessage(text);
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {

                }
            });
            return 0;
        } else {
            return -1;
        }

    }

    @Override
    public int create(Callback cb, Options opts) {
        mCallback = cb;
        mOptions = opts;
        // The pool keeps up to 5 idle connections for 1 minute; the write timeout below reuses
        // readTimeoutMs.
        mHttpClient = new OkHttpClient.Builder().connectionPool(new ConnectionPool(5, 1, TimeUnit.MINUTES))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        Request.Builder builder = original.newBuilder();
                        // Every request, including the WebSocket handshake, carries the
                        // janus-protocol subprotocol header.
                        builder.addHeader("Sec-WebSocket-Protocol", "janus-protocol");

                        try {
                            return chain.proceed(builder.build());
                        } catch (Exception e) {
                            // Any exception is rewrapped because intercept declares only
                            // IOException; this also catches a SocketTimeoutException from the
                            // handshake, which then reaches onFailure as a plain IOException and
                            // is reported as "IOException".
                            throw new IOException("BRTM Connection error:" + e);
                        }
                    }
                })
                .connectTimeout(opts.connectionTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(opts.readTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(opts.readTimeoutMs, TimeUnit.MILLISECONDS)
                .pingInterval(opts.pingInterval, TimeUnit.MILLISECONDS)
                .dns(new Dns() {
                    // resolve on a separate thread so the lookup is bounded by the connect timeout
                    @Override
                    public List<InetAddress> lookup(String hostname) {
                        try {
                            // Each lookup starts a new thread to run InetAddress.getAllByName.
                            FutureTask<List<InetAddress>> future = new FutureTask(
                                    new Callable<List<InetAddress>>() {
                                        @Override
                                        public List<InetAddress> call() throws Exception {
                                            return Arrays.asList(InetAddress.getAllByName(hostname));
                                        }
                                    });
                            new Thread(future).start();

                            // Waits at most connectionTimeoutMs; with the 10000 default, a lookup
                            // taking longer than 10 s throws TimeoutException, which is caught,
                            // and null is returned.
                            List<InetAddress> list = future.get(opts.connectionTimeoutMs, TimeUnit.MILLISECONDS);

                            return list;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })

                .build();

        try {
            // Request.Builder.url throws on a malformed URL or unsupported scheme; then a failure
            // event with code -1 is sent, mRequest is not assigned, and create still returns 0.
            mRequest = new Request.Builder()
                    .url(opts.url)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            if(null != mCallback)
                mCallback.onEvent(3, -1, "null");
        }

        return 0;
    }

    @Override
    public int destroy() {
        if (null != mWebSocket)
            mWebSocket.close(1001, "going away");
        // With these cleared, connect returns -1 until create runs again.
        mHttpClient = null;
        mRequest = null;
        mWebSocket = null;

        return 0;
    }

    @Override
    public int send(String message) {
        Logger.info(OK_TAG, message);
        // Returns 0 without sending when there is no socket or the message is null, and -1 when
        // OkHttp refuses to enqueue the text.
        boolean res = (null != mWebSocket && null != message)
                ? mWebSocket.send(message) : true;

        return res ? 0 : -1;

    }

    @Override
    public void networkChanged(int lastNetwork, int currentNetwork) {

    }
}
