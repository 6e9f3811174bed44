/* Stand-in for Tencent TUIConversation as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.widget;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelletra.baselib.entity.IMBroad;
import com.pelletra.brtconversation.bean.ChatBean;
import com.pelletra.brtconversation.bean.GroupFriendsBean;
import com.pelletra.common.utils.Constants;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

/** Binds a row (an IM conversation has no last message here): avatar, name, last message, its time and the unread count (hidden at 0). */
public class ConversationCommonHolder extends ConversationBaseHolder {
    private final ImageView icon;
    private final TextView title;
    private final TextView lastMsg;
    private final TextView time;
    private final TextView unread;

    public ConversationCommonHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.conversation_icon);
        title = itemView.findViewById(R.id.conversation_title);
        lastMsg = itemView.findViewById(R.id.conversation_last_msg);
        time = itemView.findViewById(R.id.conversation_time);
        unread = itemView.findViewById(R.id.conversation_unread);
    }

    @Override
    public void layoutBrtcViews(ChatBean chatBean, int position) {
        title.setText(TextUtils.isEmpty(chatBean.getRemark()) ? chatBean.getNickname() : chatBean.getRemark());
        lastMsg.setText(describe(chatBean.getMsgType(), chatBean.getMsgContent()));
        setTime(chatBean.getMsgTimestamp());
        long count;
        try {
            count = Long.parseLong(chatBean.getUnReadNum());
        } catch (NumberFormatException e) {
            count = 0;
        }
        setUnread(count);
        setIcon(chatBean.getAvatar(), com.pelletra.baselib.R.drawable.avatar);
    }

    @Override
    public void layoutGroupBrtcViews(GroupFriendsBean groupFriendsBean, int position) {
        title.setText(groupFriendsBean.getGroupName());
        lastMsg.setText(describe(groupFriendsBean.getMsgType(), groupFriendsBean.getMsgContent()));
        setTime(groupFriendsBean.getMsgTimestamp() == null ? 0 : groupFriendsBean.getMsgTimestamp());
        setUnread(groupFriendsBean.getUnReadNum() == null ? 0 : groupFriendsBean.getUnReadNum());
        setIcon(groupFriendsBean.getGroupAvatar(), com.pelletra.baselib.R.drawable.ic_grop_image);
    }

    @Override
    public void layoutImBroadViews(IMBroad broad) {
        title.setText(broad.getBroadcastClassName());
        lastMsg.setText(broad.getContent());
        setTime(broad.getCreateTime());
        setUnread(broad.getUnReadNum());
        setIcon(broad.getBroadIcon(), com.pelletra.baselib.R.drawable.avatar);
    }

    /**
     * Pinned and do-not-disturb flags are not drawn in this stub; TUIKit's holder marks pinned
     * rows and shows a mute icon for muted ones.
     */
    public void layoutViews(ConversationInfo info) {
        title.setText(info.getTitle());
        lastMsg.setText("");
        setTime(0);
        setUnread(info.getUnRead());
        setIcon(null, com.pelletra.baselib.R.drawable.avatar);
    }

    private static String describe(Integer msgType, String content) {
        if (msgType == null) return content == null ? "" : content;
        switch (msgType) {
            case 1:
            case 2:
                return "[通话]";
            case 4:
                return "[语音]";
            case 7:
                return "[图片]";
            case 8:
                return "[文件]";
            default:
                return content == null ? "" : content;
        }
    }

    private void setTime(long timestamp) {
        time.setText(timestamp > 0 ? DateFormat.format("MM-dd HH:mm", timestamp) : "");
    }

    private void setUnread(long count) {
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unread.setText(String.valueOf(count));
    }

    private void setIcon(String path, int fallback) {
        if (TextUtils.isEmpty(path)) {
            icon.setImageResource(fallback);
        } else {
            Glide.with(icon).load(path.startsWith("http") ? path : Constants.Companion.getOSS() + path).placeholder(fallback).error(fallback).into(icon);
        }
    }
}
