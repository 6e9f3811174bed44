package com.pelletra.baselib.netty.data;

import com.pelletra.lib.nettyclient.annotation.MyUnicodeSign;

/** A group message as sent on the chat socket, with the attached file's name, size and picture size. */
public class TextGroupSendData {
    public String s01MsgID;
    @MyUnicodeSign
    public String s02Text;
    public String s03ReceiverID;
    public String s04Timestamp;
    public String s05MsgType;
    public String s06fileName;
    public String s07fileSize;
    public String s08Length;
    public String s09width;
}
