/* Stand-in for UMeng U-Share (not served here): only the members this app calls. */
package com.umeng.socialize.media;

/** A WeChat mini-program card to share; webUrl is the page shown where the mini program cannot open. */
public class UMMin {
    private final String webUrl;
    private String title;
    private String description;
    private String path;
    private String userName;
    private UMImage thumb;

    public UMMin(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
