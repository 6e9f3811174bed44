/* Stand-in for Tencent TIMCommon as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.timcommon.component.gatherimage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/** A group's avatar. The fork draws a grid of the members' avatars; this shows the first one, or the default image. */
public class UserIconView extends AppCompatImageView {
    private int defaultImageResId;

    public UserIconView(Context context) {
        this(context, null);
    }

    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
        setImageResource(resId);
    }

    public void setIconUrls(List<String> urls, String conversationId) {
        for (String url : urls) {
            if (url != null && !url.isEmpty()) {
                Glide.with(this).load(url).placeholder(defaultImageResId).error(defaultImageResId).into(this);
                return;
            }
        }
        setImageResource(defaultImageResId);
    }
}
