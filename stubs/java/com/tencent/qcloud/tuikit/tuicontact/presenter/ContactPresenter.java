/* Stand-in for Tencent TUIContact as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuicontact.presenter;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.FriendEventListener;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IContactListView;

import java.util.ArrayList;

/** The IM account's contacts, from the IM stand-in (V2TIMManager); results arrive on the main looper. */
public class ContactPresenter {
    private final Handler main = new Handler(Looper.getMainLooper());
    private IContactListView view;

    public void setContactListView(IContactListView view) {
        this.view = view;
    }

    /** No IM server pushes friend changes here. */
    public void setFriendListListener() {
    }

    public void setFriendEventListener(FriendEventListener listener) {
    }

    /** Loads the friends (any data type: the stand-in keeps only friends). */
    public void loadDataSource(int dataSourceType) {
        main.post(() -> {
            if (view != null) view.onDataSourceChanged(new ArrayList<ContactItemBean>(V2TIMManager.getInstance().friends));
        });
    }

    public void getFriendApplicationUnreadCount(IUIKitCallback<Integer> callback) {
        main.post(() -> callback.onSuccess(V2TIMManager.getInstance().friendApplications.size()));
    }
}
