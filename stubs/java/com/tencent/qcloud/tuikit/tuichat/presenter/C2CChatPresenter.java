/* Stand-in for Tencent TUIChat as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuichat.presenter;

/** The chat page's presenter; the app's own chat sends and loads through the app, so it only carries the typing listener. */
public class C2CChatPresenter {
    private TypingListener typingListener;

    public void setTypingListener(TypingListener listener) {
        typingListener = listener;
    }

    public TypingListener getTypingListener() {
        return typingListener;
    }

    public interface TypingListener {
        void onTyping(int status);
    }
}
