/* Stand-in for Tencent TUIConversation as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuiconversation.presenter;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.widget.ConversationListAdapter;

/** Loads the Tencent IM conversations: those the IM stand-in (V2TIMManager) holds; none push in later. */
public class ConversationPresenter {
    public void setConversationListener() {
    }

    public void setShowType(int showType) {
    }

    public void destroy() {
    }

    public void setUnreadStatusOfFoldItem(boolean unread) {
    }

    /** Used by ConversationLayout.initDefault; the list arrives on the main looper. */
    public void loadConversation(ConversationListAdapter adapter) {
        new Handler(Looper.getMainLooper()).post(() -> adapter.setDataSource(V2TIMManager.getInstance().conversations));
    }
}
