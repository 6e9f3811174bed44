package com.pelletra.baselib.netty.data;

import com.pelletra.lib.nettyclient.annotation.MyUnicodeSign;

/** A one-to-one text message as sent on the chat socket: its fields go out in name order (s01, s02, ...). */
public class TextSendData {
    public String s01MsgID;
    @MyUnicodeSign
    public String s02Text;
    public String s03ReceiverID;
    public String s04UserType;
    /**
     * The receiver reads this as millis; a missing or non-numeric value becomes the receive time.
     */
    public String s05Timestamp;
}
