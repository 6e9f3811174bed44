package com.baidu.cloud.network.internal;

/**
 * Callback interface for receiving BRtm connection and message events.
 */
public class BRtmInterface {

    /**
     * Lifecycle callbacks. Codes are the transport's long narrowed to int, and -1 marks local
     * failures such as setup errors or an exhausted reconnect budget.
     */
    public interface BRtmConnectionObserver {
        /**
         * Notify for succeeded connection.
         */
        void onConnectionSuccess();

        /**
         * Notify for succeeded reConnection.
         */
        void onReConnectionSuccess();

        /**
         * Notify for failed connection.
         */
        void onConnectionFailed(int code, String message);

        void onConnectionClosing(int code, String message);

        void onConnectionClosed(int code, String message);
    }

    public interface BRtmMessageObserver {
        void onMessageReceived(String message);
    }
}
