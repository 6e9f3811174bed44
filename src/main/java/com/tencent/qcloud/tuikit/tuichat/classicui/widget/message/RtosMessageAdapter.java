/*
 * Feeds a RecyclerView from the inherited dataSource list, choosing each row's view type from the
 * numeric message type in the row's ChatRecordBean rather than from the message bean's own class.
 * Binding is left to MessageAdapter. getItem, getItemCount and getMessagePosition all read the
 * same dataSource list, so an index from getMessagePosition points at the same row that getItem
 * returns.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelletra.common.entity.ChatRecordBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CallingMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.FileMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.SoundMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TipsMessageBean;
import com.tencent.qcloud.tuikit.tuichat.classicui.ClassicUIService;

public class RtosMessageAdapter extends MessageAdapter {
    public RtosMessageAdapter() {
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // A row whose message has no ChatRecordBean skips the switch and gets -5.
        ChatRecordBean chatRecordBean = getItem(position).getChatRecordBean();
        if (chatRecordBean != null) {
            // Codes 1 and 2 share the calling layout. Code 5 and any code outside 1 to 8 fall
            // through to -5; for example, msgType 5 returns -5.
            switch (chatRecordBean.getMsgType()) {
                case 1:
                case 2:
                    return ClassicUIService.getInstance().getViewType(CallingMessageBean.class);
                case 3:
                    return ClassicUIService.getInstance().getViewType(TextMessageBean.class);
                case 4:
                    return ClassicUIService.getInstance().getViewType(SoundMessageBean.class);
                case 6:
                    return ClassicUIService.getInstance().getViewType(TipsMessageBean.class);
                case 7:
                    return ClassicUIService.getInstance().getViewType(ImageMessageBean.class);
                case 8:
                    return ClassicUIService.getInstance().getViewType(FileMessageBean.class);
                default:
                    break;
            }
        }
        return -5;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public TUIMessageBean getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public int getMessagePosition(TUIMessageBean messageBean) {
        // indexOf matches by the beans' equals and returns -1 when the bean is not in the list.
        return dataSource.indexOf(messageBean);
    }

}
