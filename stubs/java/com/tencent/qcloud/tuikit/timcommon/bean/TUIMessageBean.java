/* Stand-in for Tencent TIMCommon as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.timcommon.bean;

import com.pelletra.common.entity.ChatRecordBean;

/** One row of a chat page; the fork carries the app's stored record. */
public class TUIMessageBean {
    private ChatRecordBean chatRecordBean;

    public ChatRecordBean getChatRecordBean() {
        return chatRecordBean;
    }

    public void setChatRecordBean(ChatRecordBean chatRecordBean) {
        this.chatRecordBean = chatRecordBean;
    }
}
