/* Stand-in for the Live800 H5 SDK's JS callback (not served here): what the chat page reports to the window. */
package com.dorvedor.h5.js;

public interface JSCallback {
    /** 1, 2: chatting; 3, 4, 5: not chatting. */
    void changeChatStatus(int status);

    void chatClosed(int code);

    void changeTitle(String title);
}
