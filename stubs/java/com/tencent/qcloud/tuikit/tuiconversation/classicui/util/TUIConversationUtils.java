/* Stand-in for Tencent TUIConversation as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelletra.brtconversation.bean.ChatBean;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.RtosChatActivity;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

public class TUIConversationUtils {
    /** A Tencent IM conversation: its one-to-one chat page (chatType 1, chatId). */
    public static void startChatActivity(ConversationInfo conversationInfo) {
        Bundle param = new Bundle();
        param.putInt("chatType", 1);
        param.putString("chatId", conversationInfo.getId());
        TUICore.startActivity("TUIC2CChatActivity", param);
    }

    /** The app's own chat with a watch friend or a family group (chatBean.groupFriendsBean). */
    public static void startChatActivity1(ChatBean chatBean) {
        Context context = TUIConfig.getAppContext();
        Intent intent = new Intent(context, RtosChatActivity.class);
        intent.putExtra("chatRotsInfo", chatBean);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
