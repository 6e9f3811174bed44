/* Stand-in for Tencent TUIChat as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.pelletra.baselib.netty.MessageHandle;
import com.pelletra.brtconversation.bean.ChatBean;
import com.pelletra.brtconversation.bean.GroupFriendsBean;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageRecyclerView;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.RtosMessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;

/**
 * A chat page: title bar, message list and input. The initDefault* variants set it up for the app's own chat:
 * 1 for a watch friend (a sent text goes out through MessageHandle.sendTextMessage, a held voice through
 * sendVoiceMessage), 2 for an RTOS family group and the Android one for an Android family group (both
 * MessageHandle.sendTextGroupMessage and sendGroupVoiceMessage); the list shows the records through RtosMessageAdapter.
 */
public class ChatView extends LinearLayout {
    public C2CChatPresenter.TypingListener mTypingListener = status -> {
    };
    private final TitleBarLayout titleBar;
    private final MessageRecyclerView messageLayout;
    private final InputView inputLayout;
    private C2CChatPresenter presenter;
    private ChatBean chatBean;
    private boolean groupChat;

    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        messageLayout = new MessageRecyclerView(context);
        inputLayout = new InputView(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void initDefault1(Fragment fragment) {
        init(false);
    }

    public void initDefault2(Fragment fragment) {
        init(true);
    }

    public void initDefaultAndroidGroup(Fragment fragment) {
        init(true);
    }

    private void init(boolean group) {
        groupChat = group;
        messageLayout.setAdapter(new RtosMessageAdapter());
        inputLayout.setOnSendListener(text -> {
            if (chatBean == null) return;
            if (groupChat) {
                MessageHandle.INSTANCE.sendTextGroupMessage(text, groupId());
            } else {
                MessageHandle.INSTANCE.sendTextMessage(text, chatBean.getFriendId() == null ? "" : chatBean.getFriendId());
            }
        });
        inputLayout.setOnVoiceListener((voice, seconds, path) -> {
            if (chatBean == null) return;
            if (groupChat) {
                MessageHandle.INSTANCE.sendGroupVoiceMessage(voice, seconds, groupId(), path);
            } else {
                MessageHandle.INSTANCE.sendVoiceMessage(voice, seconds, chatBean.getFriendId() == null ? "" : chatBean.getFriendId(), path);
            }
        });
    }

    private String groupId() {
        GroupFriendsBean groupBean = chatBean.getGroupFriendsBean();
        return groupBean == null || groupBean.getGroupId() == null ? "" : groupBean.getGroupId();
    }

    /** A watch friend: the title is the remark, else the nickname. */
    public void setChatBean(ChatBean bean) {
        chatBean = bean;
        if (bean != null) {
            String remark = bean.getRemark();
            titleBar.setTitle(remark != null && !remark.isEmpty() ? remark : bean.getNickname());
        }
    }

    /** A family group (bean.groupFriendsBean): the title is the group's name. */
    public void setChatGroupBean(ChatBean bean, boolean androidGroup) {
        chatBean = bean;
        if (bean != null && bean.getGroupFriendsBean() != null) titleBar.setTitle(bean.getGroupFriendsBean().getGroupName());
    }

    public C2CChatPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(C2CChatPresenter presenter) {
        this.presenter = presenter;
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageRecyclerView getMessageLayout() {
        return messageLayout;
    }

    public InputView getInputLayout() {
        return inputLayout;
    }

    public void setForwardSelectActivityListener(ForwardSelectActivityListener listener) {
    }

    public void exitChat() {
    }

    public interface ForwardSelectActivityListener {
        void onStartForwardSelectActivity(int selectType, int forwardMode);
    }
}
