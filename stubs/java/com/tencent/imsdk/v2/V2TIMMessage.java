/* Stand-in for the Tencent IM SDK (not served here): only the members this app calls. */
package com.tencent.imsdk.v2;

/** An IM message; elemType 0 is none. */
public class V2TIMMessage {
    private int elemType;

    public int getElemType() {
        return elemType;
    }
}
