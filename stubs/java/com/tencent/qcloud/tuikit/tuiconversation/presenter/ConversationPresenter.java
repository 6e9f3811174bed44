/* Stand-in for Tencent TUIConversation as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuiconversation.presenter;

/** Loads the Tencent IM conversations; no IM server here, so the IM part of the list stays empty. */
public class ConversationPresenter {
    public void setConversationListener() {
    }

    public void setShowType(int showType) {
    }

    public void destroy() {
    }

    public void setUnreadStatusOfFoldItem(boolean unread) {
    }
}
