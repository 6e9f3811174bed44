/* Stand-in for UMeng U-Share (not served here): only the members this app calls. */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;

import java.util.ArrayList;
import java.util.List;

/**
 * No share service here: share() records the action, then tells the callback onStart and
 * onError(platform, Throwable("... not available")) on the main looper.
 */
public class ShareAction {
    /** Every action shared, in order. */
    public static final List<ShareAction> shared = new ArrayList<>();
    private SHARE_MEDIA platform;
    private Object media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMMin min) {
        media = min;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    /** The UMImage or UMMin shared. */
    public Object getMedia() {
        return media;
    }

    public void share() {
        synchronized (shared) {
            shared.add(this);
        }
        UMShareListener l = listener;
        SHARE_MEDIA p = platform;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onStart(p);
            l.onError(p, new Throwable("sharing to " + p + " is not available"));
        });
    }
}
