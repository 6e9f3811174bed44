/* Stand-in for Tencent TUIConversation as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.widget;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.interfaces.OnConversationAdapterListener;

import java.util.ArrayList;
import java.util.List;

/** The Tencent IM conversations of the list (those the IM stand-in holds). */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationCommonHolder> {
    private final List<ConversationInfo> dataSource = new ArrayList<>();
    private OnConversationAdapterListener listener;
    private boolean isClick;
    private int currentPosition = -1;

    void setOnConversationAdapterListener(OnConversationAdapterListener listener) {
        this.listener = listener;
    }

    public List<ConversationInfo> getDataSourceSnapshot() {
        return new ArrayList<>(dataSource);
    }

    public void setDataSource(List<ConversationInfo> data) {
        dataSource.clear();
        dataSource.addAll(data);
        notifyDataSetChanged();
        if (listener != null) listener.onConversationChanged(getDataSourceSnapshot());
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    void remove(ConversationInfo info) {
        int index = dataSource.indexOf(info);
        if (index >= 0) {
            dataSource.remove(index);
            notifyItemRemoved(index);
            if (listener != null) listener.onConversationChanged(getDataSourceSnapshot());
        }
    }

    @NonNull
    @Override
    public ConversationCommonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ConversationCommonHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.conversation_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationCommonHolder holder, int position) {
        ConversationInfo info = dataSource.get(position);
        holder.layoutViews(info);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, getItemViewType(position), info);
        });
        holder.itemView.setOnLongClickListener(v -> {
            isClick = true;
            currentPosition = position;
            if (listener != null) listener.onItemLongClick(v, info);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }
}
