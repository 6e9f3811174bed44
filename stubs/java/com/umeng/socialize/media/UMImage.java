/* Stand-in for UMeng U-Share (not served here): only the members this app calls. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/** An image to share: a bitmap, a file or a drawable resource. */
public class UMImage {
    public enum CompressStyle { SCALE }

    public CompressStyle compressStyle;
    public Bitmap.CompressFormat compressFormat;
    private final Object source;

    public UMImage(Context context, Bitmap bitmap) {
        source = bitmap;
    }

    public UMImage(Context context, File file) {
        source = file;
    }

    public UMImage(Context context, int drawableRes) {
        source = drawableRes;
    }

    /** The Bitmap, File or Integer drawable id it was made from. */
    public Object getSource() {
        return source;
    }
}
