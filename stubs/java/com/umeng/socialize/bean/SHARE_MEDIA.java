/* Stand-in for UMeng U-Share (not served here): only the members this app calls. */
package com.umeng.socialize.bean;

/** The share platforms the app names. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_FAVORITE, QQ, MORE, SMS, EMAIL, FLICKR, FOURSQUARE, TUMBLR, POCKET, PINTEREST, INSTAGRAM, YNOTE,
    EVERNOTE
}
