package com.pelletra.baselib.netty.data;

/** The acknowledgement of a received one-to-one voice message. */
public class RepeatVideoData {
    /**
     * TextCmdReceiveImpl also sends this class for a received text, with the same two fields.
     */
    public String s02MsgID;
    public String s03ReceiverID;
}
