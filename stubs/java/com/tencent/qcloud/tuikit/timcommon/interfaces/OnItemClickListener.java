/* Stand-in for Tencent TIMCommon as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.timcommon.interfaces;

import android.view.View;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

/** Taps on a chat page's message rows. */
public interface OnItemClickListener {
    void onMessageLongClick(View view, int position, TUIMessageBean messageBean);

    void onMessageClick(View view, int position, TUIMessageBean messageBean);

    void onUserIconClick(View view, int position, TUIMessageBean messageBean);

    void onTextSelected(View view, int position, TUIMessageBean messageBean);

    void onMessageReadStatusClick(View view, TUIMessageBean messageBean);

    void onReEditRevokeMessage(View view, int position, TUIMessageBean messageBean);
}
