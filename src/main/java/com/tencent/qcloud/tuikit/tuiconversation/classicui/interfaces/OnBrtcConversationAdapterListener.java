package com.tencent.qcloud.tuikit.tuiconversation.classicui.interfaces;

import android.view.View;

import com.pelletra.brtconversation.bean.ChatBean;
import com.pelletra.brtconversation.bean.GroupFriendsBean;

import java.util.List;

public interface OnBrtcConversationAdapterListener {

    /**
     * 聊天界面item 单击监听
     *
     * @param view 单击item View
     * @param position item 位置
     * @param chatBean item 数据源
     */
    void onItemClick(View view, int position, ChatBean chatBean);

    /**
     * 聊天界面item 长按监听
     *
     * @param view 长按item View
     * @param chatBean item 数据源
     */
    void onItemLongClick(View view,ChatBean chatBean);

    /**
     * Gives the full replacement list after the conversation list changes.
     */
    void onConversationChanged(List<ChatBean> chatBeanList);

    /**
     * Despite the name, position is filled with the adapter's view type, not the row index.
     */
    void onGroupItemClick(View view, int position, GroupFriendsBean chatBean);

}
