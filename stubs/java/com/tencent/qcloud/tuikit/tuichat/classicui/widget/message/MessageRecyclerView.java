/* Stand-in for Tencent TUIChat as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelletra.baselib.netty.MessageHandle;
import com.tencent.qcloud.tuikit.timcommon.bean.RotsMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.interfaces.OnItemClickListener;

/**
 * A chat page's message list. When scrolling stops at the top it asks its handler for older messages
 * (loadMore(0)), at the bottom for newer ones (loadMore(1)); a long press offers to delete the message.
 */
public class MessageRecyclerView extends RecyclerView {
    private OnLoadMoreHandler loadMoreHandler;
    private OnItemClickListener onItemClickListener;

    public MessageRecyclerView(Context context) {
        this(context, null);
    }

    public MessageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setLoadMoreMessageHandler(OnLoadMoreHandler handler) {
        loadMoreHandler = handler;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadMoreHandler == null) return;
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        if (lm.findFirstCompletelyVisibleItemPosition() == 0) {
            if (!loadMoreHandler.isListEnd(0)) loadMoreHandler.loadMore(0);
        } else if (getAdapter() != null && lm.findLastCompletelyVisibleItemPosition() == getAdapter().getItemCount() - 1) {
            loadMoreHandler.loadMore(1);
        }
    }

    public void scrollToEnd() {
        if (getAdapter() != null && getAdapter().getItemCount() > 0) scrollToPosition(getAdapter().getItemCount() - 1);
    }

    /** The message's menu: "删除" removes it from the page and has the app delete it. */
    public void showItemPopMenu(int position, TUIMessageBean messageBean, View view) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        // Only delete is offered in this stub; TUIKit's message menu also holds actions such as
        // copy, recall and forward.
        menu.getMenu().add("删除");
        menu.setOnMenuItemClickListener(item -> {
            if (messageBean.getChatRecordBean() != null) {
                if (messageBean instanceof RotsMessageBean && ((RotsMessageBean) messageBean).getChatGroup()) {
                    MessageHandle.INSTANCE.deleteGroupMessage(messageBean.getChatRecordBean());
                } else {
                    MessageHandle.INSTANCE.deleteMessage(messageBean.getChatRecordBean());
                }
            }
            MessageAdapter adapter = (MessageAdapter) getAdapter();
            int index = adapter.getMessagePosition(messageBean);
            if (index >= 0) {
                adapter.getDataSource().remove(index);
                adapter.notifyItemRemoved(index);
            }
            return true;
        });
        menu.show();
    }

    public interface OnLoadMoreHandler {
        void loadMore(int type);

        boolean isListEnd(int position);

        void displayBackToLastMessage(boolean display);

        void displayBackToNewMessage(boolean display, String messageId, int count);

        void hideBackToAtMessage();

        void loadMessageFinish();

        void scrollMessageFinish();
    }
}
