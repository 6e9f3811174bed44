/* Stand-in for Tencent TUIConversation as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuiconversation.bean;

import com.tencent.imsdk.v2.V2TIMMessage;

/** A Tencent IM conversation. */
public class ConversationInfo {
    private String conversationId;
    private String id;
    private String title;
    private V2TIMMessage lastMessage;
    private boolean markFold;
    private boolean top;
    private boolean showDisturbIcon;
    private int unRead;

    /** A one-to-one conversation with the user [id]. */
    public ConversationInfo(String id, String title, int unRead) {
        this.conversationId = "c2c_" + id;
        this.id = id;
        this.title = title;
        this.unRead = unRead;
    }

    public String getTitle() {
        return title;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getId() {
        return id;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public boolean isMarkFold() {
        return markFold;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isShowDisturbIcon() {
        return showDisturbIcon;
    }

    public int getUnRead() {
        return unRead;
    }
}
