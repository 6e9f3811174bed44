/* Stand-in for the Tencent IM SDK (not served here): only the members this app calls. */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No IM server here: login succeeds locally (any user signature) and only sets the login status. The signed-in
 * account's friends, the user ids that ask to be its friends and its conversations are what the run or test
 * gives this stand-in ({@link #friends}, {@link #friendApplications}, {@link #conversations}); none of its own.
 */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private volatile int loginStatus = V2TIM_STATUS_LOGOUT;
    private volatile String loginUser;
    public final List<ContactItemBean> friends = new CopyOnWriteArrayList<>();
    public final List<String> friendApplications = new CopyOnWriteArrayList<>();
    public final List<ConversationInfo> conversations = new CopyOnWriteArrayList<>();

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public String getLoginUser() {
        return loginUser;
    }

    /** Used by TUILogin.login; answers onSuccess on the main looper. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        // Any userSig is accepted here; the real SDK rejects an invalid one with an error.
        loginUser = userID;
        loginStatus = V2TIM_STATUS_LOGINED;
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    /** Signs out and forgets the account's data. */
    public void logout(V2TIMCallback callback) {
        loginUser = null;
        loginStatus = V2TIM_STATUS_LOGOUT;
        friends.clear();
        friendApplications.clear();
        conversations.clear();
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }
}
