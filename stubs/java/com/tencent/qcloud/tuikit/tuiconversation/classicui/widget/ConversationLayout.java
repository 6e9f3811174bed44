/* Stand-in for Tencent TUIConversation as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelletra.baselib.entity.IMBroad;
import com.pelletra.brtconversation.bean.ChatBean;
import com.pelletra.brtconversation.bean.GroupFriendsBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;

import java.util.List;

/** The conversation page: the merged list under pull-to-refresh; the app hands it each part's data. */
public class ConversationLayout extends FrameLayout {
    private final SmartRefreshLayout refreshLayout;
    private final ConversationListLayout conversationList;
    private ConversationPresenter presenter;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SmartRefreshLayout(context);
        conversationList = new ConversationListLayout(context);
        refreshLayout.addView(conversationList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPresenter(ConversationPresenter presenter) {
        this.presenter = presenter;
    }

    public void initDefault() {
        refreshLayout.setEnableLoadMore(false);
        if (presenter != null) presenter.loadConversation(conversationList.adapter);
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshLayout.setOnRefreshListener(layout -> listener.refresh());
    }

    public void stopRefresh() {
        refreshLayout.finishRefresh();
    }

    public void refreshImBroadData(List<IMBroad> list) {
        conversationList.broadAdapter.data.clear();
        if (list != null) conversationList.broadAdapter.data.addAll(list);
        conversationList.broadAdapter.notifyDataSetChanged();
    }

    public void refreshBrtcChataData(List<ChatBean> list) {
        conversationList.brtcAdapter.setData(list);
    }

    public void refreshGroupData(List<GroupFriendsBean> list) {
        conversationList.groupAdapter.setData(list);
    }

    /**
     * Only redraws the list and reports success; TUIKit's layout has the presenter pin the
     * conversation through the IM SDK, and this stub never calls setTop.
     */
    public void setConversationTop(ConversationInfo conversationInfo, IUIKitCallback<Object> callback) {
        conversationList.adapter.notifyDataSetChanged();
        if (callback != null) callback.onSuccess(null);
    }

    /**
     * Removes the row from the adapter only; TUIKit's layout has the presenter delete the
     * conversation through the IM SDK.
     */
    public void deleteConversation(ConversationInfo conversationInfo) {
        conversationList.adapter.remove(conversationInfo);
    }

    public ConversationListLayout getConversationList() {
        return conversationList;
    }

    public interface RefreshListener {
        void refresh();
    }
}
