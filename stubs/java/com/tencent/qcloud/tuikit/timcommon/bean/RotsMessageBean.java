/* Stand-in for Tencent TIMCommon as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.timcommon.bean;

/** A message of the app's own chat (watch friends and family groups); chatGroup marks a group message. */
public class RotsMessageBean extends TUIMessageBean {
    private boolean chatGroup;

    public boolean getChatGroup() {
        return chatGroup;
    }

    public void setChatGroup(boolean chatGroup) {
        this.chatGroup = chatGroup;
    }
}
