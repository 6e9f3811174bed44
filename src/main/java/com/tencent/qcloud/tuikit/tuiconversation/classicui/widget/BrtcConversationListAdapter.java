package com.tencent.qcloud.tuikit.tuiconversation.classicui.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelletra.brtconversation.bean.ChatBean;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.interfaces.OnBrtcConversationAdapterListener;

import java.util.ArrayList;
import java.util.List;

public class BrtcConversationListAdapter extends RecyclerView.Adapter {

    private OnBrtcConversationAdapterListener brtcConversationAdapterListener;
    protected List<ChatBean> mDataSource = new ArrayList<>();

    public void setOnConversationAdapterListener(OnBrtcConversationAdapterListener brtcConversationAdapterListener) {
        this.brtcConversationAdapterListener = brtcConversationAdapterListener;
    }

    public void setData(List<ChatBean> list) {
        mDataSource.clear();
        // The caller's list is copied, so later changes to it do not reach the adapter; a null
        // list throws here after the old data has been cleared.
        mDataSource.addAll(list);
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_list_item_layout, parent, false);
        // Every row uses the same holder and layout; the holder keeps a back-reference to this
        // adapter.
        ConversationBaseHolder holder = new ConversationCommonHolder(view);
        holder.setBrtcConversationListAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position is captured when the row is bound, so after inserts or removals without a
        // rebind, a click can refresh and report the wrong row.
        final int currentPosition = position;
        final ChatBean conversationInfo = mDataSource.get(currentPosition);
        if (conversationInfo == null) {
            return;
        }
        ConversationBaseHolder conversationHolder = (ConversationBaseHolder) holder;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String conversationUnreadNum = conversationInfo.getUnReadNum();
                    // The unread count is a String; a non-numeric value makes parseInt throw, and
                    // the catch below skips the reset.
                    if (!TextUtils.isEmpty(conversationUnreadNum)&&Integer.parseInt(conversationUnreadNum)>0) {
                        conversationInfo.setUnReadNum("0");
                        // Only this row is redrawn after the count is cleared; the listener
                        // decides whether the cleared count is saved anywhere else.
                        notifyItemChanged(currentPosition);
                    }
                } catch (Exception e) {
                    // an unparsable unread count is ignored; the click is still delivered
                } finally {
                    // The finally block makes sure the listener hears about the click even when
                    // the unread reset fails.
                    if (brtcConversationAdapterListener != null) {
                        // The second argument is the view type, always 0 here, not the position.
                        brtcConversationAdapterListener.onItemClick(v, getItemViewType(currentPosition), conversationInfo);
                    }
                }
            }
        });

        conversationHolder.layoutBrtcViews(conversationInfo, position);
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
