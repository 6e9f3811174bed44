/* Stand-in for Tencent TUIContact as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuicontact.bean;

import java.io.Serializable;

/** A Tencent IM contact; friendCustomInfo carries the contact's phone number. */
public class ContactItemBean implements Serializable {
    private String id;
    private String nickName;
    private String target;
    private String avatarUrl;
    private String friendCustomInfo;

    public ContactItemBean(String id, String nickName, String avatarUrl, String friendCustomInfo) {
        this.id = id;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.friendCustomInfo = friendCustomInfo;
    }

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTarget() {
        return target;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFriendCustomInfo() {
        return friendCustomInfo;
    }
}
