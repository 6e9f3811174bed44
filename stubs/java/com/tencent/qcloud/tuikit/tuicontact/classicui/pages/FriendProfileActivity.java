/* Stand-in for Tencent TUIContact as forked for this app (not served here): a friend's profile page. */
package com.tencent.qcloud.tuikit.tuicontact.classicui.pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelletra.brtconversation.bean.FriendsBrtcBean;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.therouter.TheRouter;

/**
 * A watch friend (extras "brtc_content", a FriendsBrtcBean, and "brtc_id") or an IM contact ("content", a
 * ContactItemBean, and "chatId"): its name, and the report of this user (route chat/report with "toId").
 */
public class FriendProfileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FriendsBrtcBean friend = (FriendsBrtcBean) getIntent().getSerializableExtra("brtc_content");
        ContactItemBean contact = (ContactItemBean) getIntent().getSerializableExtra("content");
        String id = getIntent().hasExtra("brtc_id") ? getIntent().getStringExtra("brtc_id") : getIntent().getStringExtra("chatId");
        String name = friend != null ? (TextUtils.isEmpty(friend.getRemark()) ? friend.getNickname() : friend.getRemark())
                : contact != null ? contact.getNickName() : id;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleBarLayout titleBar = new TitleBarLayout(this);
        titleBar.setOnLeftClickListener(v -> finish());
        root.addView(titleBar);
        TextView nameView = new TextView(this);
        nameView.setText(name);
        root.addView(nameView);
        Button report = new Button(this);
        report.setText("举报");
        report.setOnClickListener(v -> TheRouter.build("chat/report").withString("toId", id).navigation());
        root.addView(report);
        setContentView(root);
    }
}
