/*
 * Callback giving the result of a friend remark change, including whether it succeeded.
 */
package com.tencent.qcloud.tuikit.tuicontact.interfaces;

/**
 * FriendEventListener：好友事件监听器
 *
 */
public interface FriendEventListener {

    void onFriendRemarkChanged(String identify, String remark, boolean success);
}
