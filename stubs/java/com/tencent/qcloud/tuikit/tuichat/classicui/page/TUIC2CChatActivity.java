/* Stand-in for Tencent TUIChat (not served here): the one-to-one chat page of an IM contact. */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;

/** Extras "chatType" (1: one-to-one) and "chatId". No IM server here: the title shows the contact, no messages. */
public class TUIC2CChatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleBarLayout titleBar = new TitleBarLayout(this);
        titleBar.setTitle(getIntent().getStringExtra("chatId"));
        titleBar.setOnLeftClickListener(v -> finish());
        root.addView(titleBar);
        setContentView(root);
    }
}
