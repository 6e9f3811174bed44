package com.pelletra.baselib.netty.data;

/** The acknowledgement of a received group message (text or voice). */
public class RepeatGroupVideoData {
    /**
     * Numbered from s02, like RepeatVideoData's fields.
     */
    public String s02MsgID;
    public String s03ReceiverID;
    public String s04GroupID;
    public String s05nettyMsgType;
}
