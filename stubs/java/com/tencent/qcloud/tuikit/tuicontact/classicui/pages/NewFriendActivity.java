/* Stand-in for Tencent TUIContact as forked for this app (not served here): the new-friends page. */
package com.tencent.qcloud.tuikit.tuicontact.classicui.pages;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.therouter.TheRouter;

/** The users who ask to be friends (those the IM stand-in holds), and the way to add one (route chat/add/friends). */
public class NewFriendActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleBarLayout titleBar = new TitleBarLayout(this);
        titleBar.setTitle("新的朋友");
        titleBar.setOnLeftClickListener(v -> finish());
        root.addView(titleBar);
        Button add = new Button(this);
        add.setText("添加好友");
        add.setOnClickListener(v -> TheRouter.build("chat/add/friends").navigation());
        root.addView(add);
        for (String userId : V2TIMManager.getInstance().friendApplications) {
            TextView row = new TextView(this);
            row.setText(userId);
            root.addView(row);
        }
        setContentView(root);
    }
}
