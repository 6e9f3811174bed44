/*
 * Shows group entries in a RecyclerView, each drawn with the shared conversation item layout in a
 * ConversationCommonHolder that holds a reference back to this adapter. setData replaces the whole
 * list and redraws every row. Binding attaches a click handler that clears a positive unread
 * count, refreshes that row and then notifies the registered listener. Clicks are reported only
 * once setOnConversationAdapterListener has been called; before that they only clear the unread
 * count.
 */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelletra.brtconversation.bean.GroupFriendsBean;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.interfaces.OnBrtcConversationAdapterListener;

import java.util.ArrayList;
import java.util.List;

public class GroupConversationListAdapter extends RecyclerView.Adapter {

    private OnBrtcConversationAdapterListener brtcConversationAdapterListener;
    protected List<GroupFriendsBean> mDataSource = new ArrayList<>();

    public void setOnConversationAdapterListener(OnBrtcConversationAdapterListener brtcConversationAdapterListener) {
        this.brtcConversationAdapterListener = brtcConversationAdapterListener;
    }

    public void setData(List<GroupFriendsBean> list) {
        // Clearing before addAll means each call fully replaces the rows, and an empty list leaves
        // none.
        mDataSource.clear();
        mDataSource.addAll(list);
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_list_item_layout, parent, false);
        ConversationBaseHolder holder = new ConversationCommonHolder(view);
        holder.setGroupConversationListAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The index is captured at bind time, so the click handler uses it even if rows move
        // before the click.
        final int currentPosition = position;
        final GroupFriendsBean conversationInfo = mDataSource.get(currentPosition);
        // A null entry gets no click listener and no layout from this bind.
        if (conversationInfo == null) {
            return;
        }
        ConversationBaseHolder conversationHolder = (ConversationBaseHolder) holder;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only a non-null, positive count is reset. For example, 3 becomes 0 and the
                    // row is rebound, while 0 or null leaves the row as it is.
                    Long conversationUnreadNum = conversationInfo.getUnReadNum();
                    if (conversationUnreadNum!=null&&conversationUnreadNum>0) {
                        conversationInfo.setUnReadNum(0l);
                        notifyItemChanged(currentPosition);
                    }
                } catch (Exception e) {
                    // errors while resetting the unread count are ignored; the click is still delivered
                } finally {
                    if (brtcConversationAdapterListener != null) {
                        // The int passed here is getItemViewType's result, which defers to
                        // RecyclerView.Adapter's default and so is the same for every row.
                        brtcConversationAdapterListener.onGroupItemClick(v, getItemViewType(currentPosition), conversationInfo);
                    }
                }
            }
        });

        conversationHolder.layoutGroupBrtcViews(conversationInfo, position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }
}
