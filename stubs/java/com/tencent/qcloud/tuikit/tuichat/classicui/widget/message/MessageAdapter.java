/* Stand-in for Tencent TUIChat as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelletra.common.entity.ChatRecordBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a chat page. The fork draws a bubble per message type; here each row is the message's text (or
 * its kind: voice, image, file, call), on the right for one's own messages, with "发送中" or "发送失败" while a
 * sent message is not yet acknowledged (msgSendState 2) or failed (3).
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<TUIMessageBean> dataSource = new ArrayList<>();
    private MessageRecyclerView recyclerView;

    public List<TUIMessageBean> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<TUIMessageBean> dataSource) {
        this.dataSource = dataSource;
    }

    public TUIMessageBean getItem(int position) {
        return dataSource.get(position);
    }

    public int getMessagePosition(TUIMessageBean messageBean) {
        return dataSource.indexOf(messageBean);
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        if (rv instanceof MessageRecyclerView) recyclerView = (MessageRecyclerView) rv;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets the same two text views; TUIKit's adapter uses
        // the view type to pick a bubble holder for each kind of message.
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(8 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(new TextView(parent.getContext()));
        row.addView(new TextView(parent.getContext()));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TUIMessageBean bean = getItem(position);
        ChatRecordBean record = bean.getChatRecordBean();
        LinearLayout row = (LinearLayout) holder.itemView;
        TextView content = (TextView) row.getChildAt(0);
        TextView state = (TextView) row.getChildAt(1);
        boolean mine = record != null && Boolean.TRUE.equals(record.getMessageIsFromMe());
        row.setGravity(mine ? Gravity.END : Gravity.START);
        content.setText(describe(record));
        int sendState = record == null ? 0 : record.getMsgSendState();
        state.setText(mine && sendState == 2 ? "发送中" : mine && sendState == 3 ? "发送失败" : "");
        holder.itemView.setOnClickListener(v -> {
            OnItemClickListener l = recyclerView == null ? null : recyclerView.getOnItemClickListener();
            if (l != null) l.onMessageClick(v, holder.getBindingAdapterPosition(), bean);
        });
        holder.itemView.setOnLongClickListener(v -> {
            OnItemClickListener l = recyclerView == null ? null : recyclerView.getOnItemClickListener();
            if (l != null) l.onMessageLongClick(v, holder.getBindingAdapterPosition(), bean);
            return l != null;
        });
    }

    private static String describe(ChatRecordBean record) {
        if (record == null) return "";
        switch (record.getMsgType()) {
            case 1:
            case 2:
                return "[通话] " + record.getCallDuration() + "s";
            case 4:
                return "[语音] " + record.getVoiceDuration() + "s";
            case 7:
                return "[图片]";
            case 8:
                return "[文件]";
            default:
                return record.getText() == null ? "" : record.getText();
        }
    }
}
