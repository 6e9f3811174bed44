/*
 * Adapts an IRtcTransport to BRtmConnection; the constructors ask TransportRegistry for a
 * transport and fall back to the OkHttp WebSocket one if that throws. initConnection copies the
 * params into transport options, registers a callback whose numeric events are routed through
 * onOpen, onClosing, onClosed and onFail to the connection observer, then opens the first
 * connection. reConnect reopens on the same transport, gated by the release flag, the network flag
 * and an attempt counter that a successful open resets. release destroys the transport and drops
 * both observers.
 */
package com.baidu.cloud.network.internal;

import com.baidu.rtc.base.log.Logger;
import com.baidu.rtc.base.util.NetworkUtil;
import com.baidu.rtc.last.TransportRegistry;
import com.baidu.rtc.service.transport.IRtcTransport;

public class BRtmConnectionImpl implements BRtmConnection {
    private static final String TAG = "BRtmConnection";
    /**
     * reConnect proceeds while connectNum <= 20, so counts 0 through 20 allow 21 reconnect
     * attempts before it reports failure instead.
     */
    private static final int MAX_NUM = 20;
    private int connectNum = 0;
    private boolean enableLog = true;
    private boolean isRelease = false;
    private boolean isNetworkOk = true;
    private BRtmInterface.BRtmConnectionObserver connectionObserver;
    private BRtmInterface.BRtmMessageObserver messageObserver;

    private BRtmParams mBRtmParams;

    private IRtcTransport mTransport;
    private int mTransportType = 0;
    /**
     * Written by each connect call and read by onOpen, so the success callback matches the most
     * recent connect, not the first.
     */
    private boolean mIsReconnect = false;

    public BRtmConnectionImpl() {
        // try to get transport for signaling, falling back to OkHttp.
        try {
            // Type 0 is requested here; on exception the OkHttp transport is used and
            // mTransportType stays 0 either way.
            mTransport = TransportRegistry.createTransport(0);
        } catch (Exception e1) {
            e1.printStackTrace();
            mTransportType = 0;
            mTransport = new OkHttpTransportImpl();
        }
    }

    public BRtmConnectionImpl(int transportType) {
        // try to get transport for signaling.
        try {
            mTransport = TransportRegistry.createTransport(transportType);
            // Assigned only after the registry succeeds, so mTransportType names the transport
            // actually held.
            this.mTransportType = transportType;
        } catch (Exception e1) {
            e1.printStackTrace();
            mTransportType = 0;
            mTransport = new OkHttpTransportImpl();
        }
    }

    private void connect(boolean isReconnect) {
        mIsReconnect = isReconnect;
        mTransport.connect();
    }

    private void onOpen() {
        // A successful open restores the full reconnect budget; for example, after 5 failed
        // reconnects and then an open, the next drop again gets 21 attempts.
        connectNum = 0;
        if (null != connectionObserver) {
            if(mIsReconnect)
                connectionObserver.onReConnectionSuccess();
            else
                connectionObserver.onConnectionSuccess();
        }
    }

    private void onClosing(long code, String msg) {
        Logger.info(TAG, "BRtm connection onClosing: " + msg);
        // The transport reports a long code; it is narrowed to int for the observer API, as in
        // onClosed and onFail.
        if (null != connectionObserver)
            connectionObserver.onConnectionClosing((int) code, msg);
    }

    private void onClosed(long code, String msg) {
        Logger.info(TAG, "BRtm connection onClosed: " + msg);
        if (null != connectionObserver)
            connectionObserver.onConnectionClosed((int) code, msg);
    }

    private void onFail(long code, String msg) {
        Logger.info(TAG, "BRtm connection onFail: " + msg);
        if (null != connectionObserver)
            connectionObserver.onConnectionFailed((int) code, msg);
    }

    @Override
    public void initConnection(final String url, BRtmParams params) {
        mBRtmParams = params;
        if (enableLog)
            Logger.info(TAG, "connect url: " + url);

        IRtcTransport.Options options = new IRtcTransport.Options();
        // The transport reads these in create, so every field must be set before the create call
        // below.
        options.connectionTimeoutMs = params.connectionTimeoutMs;
        options.pingInterval = params.pingInterval;
        options.readTimeoutMs = params.readTimeoutMs;
        options.serverAckTimeout = params.serverAckTimeout;
        options.configDir = params.configDir;
        options.dataDir = params.dataDir;
        options.url = url;
        // create registers the callback before connect(false) runs, so the events of the first
        // open already reach onOpen.
        try {
            mTransport.create(new IRtcTransport.Callback() {

                // event codes: 0 open, 1 closing, 2 closed, 3 failure
                @Override
                public void onEvent(int i, long l, String s) {
                    if (i == 0) {
                        onOpen();
                    } else if (1 == i) {
                        onClosing(l, s);
                    } else if (2 == i) {
                        onClosed(l, s);
                    } else if (3 == i){
                        onFail(l, s);
                    }
                }

                @Override
                public void onMessage(String s) {
                    // Incoming text is passed on only while a message observer is set; after
                    // release it is dropped.
                    if(messageObserver != null)
                        messageObserver.onMessageReceived(s);
                }
            },options);
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
            // If create throws, the observer gets code -1 with the exception text, and
            // connect(false) below still runs.
            if (null != connectionObserver)
                connectionObserver.onConnectionFailed(-1, e.toString());
        }

        // Passing false makes onOpen report onConnectionSuccess rather than onReConnectionSuccess.
        connect(false);
    }

    @Override
    public void networkChanged(int lastNetwork, int currentNetwork) {
        // Any current type other than NONE counts as online; reConnect reads this flag before
        // trying.
        isNetworkOk = currentNetwork != NetworkUtil.NetworkType.NONE.getValue();
        if (mTransport != null)
            mTransport.networkChanged(lastNetwork, currentNetwork);
    }

    @Override
    public void release() {
        // The transport is destroyed before the observers are cleared; close events it delivers
        // afterwards find null observers and are not passed on.
        mTransport.destroy();
        // Nothing in this class resets this flag, so every later reConnect returns at once.
        isRelease = true;
        connectNum = 0;
        mBRtmParams = null;
        connectionObserver = null;
        messageObserver = null;
    }

    @Override
    public void reConnect() {
        if (isRelease)
            return;
        // Returns without counting an attempt, so time spent offline does not use up the reconnect
        // budget.
        if (!isNetworkOk) {
            Logger.info(TAG, "BRtm current no network connection.");
            return;
        }

        Logger.info(TAG, "BRtm start reconnect.");
        if (connectNum <= MAX_NUM) {
            try {
                connect(true);
                // The counter advances only when connect returns without throwing.
                connectNum++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Once the budget is exhausted, each further call reports code -1 again and does not
            // connect.
            if (null != connectionObserver)
                connectionObserver.onConnectionFailed(-1, "BRtm reconnect over "
                        + MAX_NUM + ", please check url or network. ");
            Logger.error(TAG, "BRtm reconnect over " + MAX_NUM
                    + ",please check url or network");
        }
    }

    @Override
    public boolean sendMessage(BRtmMessage message) {
        // A null message is not sent and still yields true.
        if(message == null)
            return true;
        return sendMessage(message.getText());
    }

    @Override
    public boolean sendMessage(String s) {
        Logger.info(TAG, s);
        // The transport's int status is not consulted, so the result is true whether or not the
        // text was queued.
        mTransport.send(s);

        return true;
    }

    @Override
    public void setConnectionObserver(
            BRtmInterface.BRtmConnectionObserver observer) {
        connectionObserver = observer;
    }

    @Override
    public void setEnableLog(boolean enable) {
        // This flag gates only the URL log in initConnection; the other Logger calls here do not
        // check it.
        enableLog = enable;
    }

    @Override
    public void setMessageObserver(BRtmInterface.BRtmMessageObserver observer) {
        messageObserver = observer;
    }
}
