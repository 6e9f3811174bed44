/* Stand-in for Tencent TUIConversation as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelletra.baselib.entity.IMBroad;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.interfaces.OnBrtcConversationAdapterListener;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.interfaces.OnConversationAdapterListener;

import java.util.ArrayList;
import java.util.List;

/** The merged conversation list: server broadcasts, family groups, watch friends' chats, then IM conversations. */
public class ConversationListLayout extends FrameLayout {
    final RecyclerView recyclerView;
    final BroadAdapter broadAdapter = new BroadAdapter();
    final GroupConversationListAdapter groupAdapter = new GroupConversationListAdapter();
    final BrtcConversationListAdapter brtcAdapter = new BrtcConversationListAdapter();
    final ConversationListAdapter adapter = new ConversationListAdapter();

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new ConcatAdapter(broadAdapter, groupAdapter, brtcAdapter, adapter));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setGroupConversationAdapterListener(OnBrtcConversationAdapterListener listener) {
        groupAdapter.setOnConversationAdapterListener(listener);
    }

    public void setOnBrtcConversationAdapterListener(OnBrtcConversationAdapterListener listener) {
        brtcAdapter.setOnConversationAdapterListener(listener);
    }

    public void setOnImBroadAdapterAdapterListener(OnConversationAdapterListener listener) {
        broadAdapter.listener = listener;
    }

    public void setOnConversationAdapterListener(OnConversationAdapterListener listener) {
        adapter.setOnConversationAdapterListener(listener);
    }

    public ConversationListAdapter getAdapter() {
        return adapter;
    }

    /** The server's broadcast channels; a tap goes to the listener with no IM conversation. */
    static class BroadAdapter extends RecyclerView.Adapter<ConversationCommonHolder> {
        final List<IMBroad> data = new ArrayList<>();
        OnConversationAdapterListener listener;

        @NonNull
        @Override
        public ConversationCommonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ConversationCommonHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.conversation_list_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ConversationCommonHolder holder, int position) {
            holder.layoutImBroadViews(data.get(position));
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(v, 0, null);
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
