/* Stand-in for Tencent TUIConversation as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelletra.baselib.entity.IMBroad;
import com.pelletra.brtconversation.bean.ChatBean;
import com.pelletra.brtconversation.bean.GroupFriendsBean;

/** A row of the conversation list: a watch friend's chat, a family group, or a server broadcast. */
public abstract class ConversationBaseHolder extends RecyclerView.ViewHolder {
    protected BrtcConversationListAdapter brtcConversationListAdapter;
    protected GroupConversationListAdapter groupConversationListAdapter;

    public ConversationBaseHolder(View itemView) {
        super(itemView);
    }

    public void setBrtcConversationListAdapter(BrtcConversationListAdapter adapter) {
        brtcConversationListAdapter = adapter;
    }

    public void setGroupConversationListAdapter(GroupConversationListAdapter adapter) {
        groupConversationListAdapter = adapter;
    }

    public abstract void layoutBrtcViews(ChatBean chatBean, int position);

    public abstract void layoutGroupBrtcViews(GroupFriendsBean groupFriendsBean, int position);

    public abstract void layoutImBroadViews(IMBroad broad);
}
