package com.baidu.cloud.network.internal;

/**
 * Instances of this class represent a message object sent over a BRtm connection.
 */
public abstract class BRtmMessage {
    /**
     * @return the message type of this message.
     */
    public abstract int getMessageType();

    /**
     * @return the text of this message.
     */
    public abstract String getText();

    /**
     * Only getText is used when sending: BRtmConnectionImpl forwards the text and nothing else.
     */
    public abstract void setText(String text);

    /**
     * @return true if this message is an offline message, false otherwise.
     */
    public abstract boolean isOfflineMessage();
}
