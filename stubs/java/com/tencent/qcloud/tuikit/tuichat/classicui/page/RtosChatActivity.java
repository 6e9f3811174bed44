/* Stand-in for Tencent TUIChat as forked for this app (not served here): the page that hosts the app's own chat. */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelletra.brtconversation.bean.ChatBean;
import com.pelletra.brtconversation.bean.GroupFriendsBean;

/**
 * Opened by TUIConversationUtils.startChatActivity1 with the ChatBean as extra "chatRotsInfo", which the chat
 * fragment receives as its argument: a watch friend's chat (RtosC2CChatFragment), or a family group's:
 * RtosC2CChatGroupFragment for an RTOS group (groupSystem 2), AndroidC2CChatGroupFragment for the others.
 */
public class RtosChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState != null) return;
        ChatBean chatBean = (ChatBean) getIntent().getSerializableExtra("chatRotsInfo");
        GroupFriendsBean group = chatBean == null ? null : chatBean.getGroupFriendsBean();
        Fragment fragment = group == null ? new RtosC2CChatFragment()
                : "2".equals(group.getGroupSystem()) ? new RtosC2CChatGroupFragment() : new AndroidC2CChatGroupFragment();
        Bundle args = new Bundle();
        args.putSerializable("chatRotsInfo", chatBean);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
    }
}
