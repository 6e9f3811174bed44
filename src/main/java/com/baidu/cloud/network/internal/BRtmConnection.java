/*
 * Defines a text-message connection that is opened from a URL and parameters, reconnected, told of
 * network changes, released, and reports its events to two observer types.
 */
package com.baidu.cloud.network.internal;

public interface BRtmConnection {

    void initConnection(String url, BRtmParams params);

    void reConnect();

    void networkChanged(int type, int state);

    void release();

    boolean sendMessage(BRtmMessage message);

    boolean sendMessage(String message);

    void setConnectionObserver(BRtmInterface.BRtmConnectionObserver observer);

    void setMessageObserver(BRtmInterface.BRtmMessageObserver observer);

    void setEnableLog(boolean enable);
}
