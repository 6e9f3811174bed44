/* Stand-in for Tencent TUIConversation as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.page;

import androidx.appcompat.app.AppCompatActivity;

/** The folded IM conversations; no IM server here, so there are none to show. */
public class TUIFoldedConversationActivity extends AppCompatActivity {
}
