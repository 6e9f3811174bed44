/* Stand-in for Tencent TUIContact as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuicontact.interfaces;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

import java.util.List;

public interface IContactListView {
    void onDataSourceChanged(List<ContactItemBean> data);

    void onFriendApplicationChanged();
}
