/* Stand-in for the Live800 H5 SDK's Luban image transcoder (not served here): scales a picture down and re-encodes it as JPEG. */
package com.dorvedor.h5.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvedor.h5.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageLubanTranscoder implements ImageTranscoder {
    private static final int MAX_SIDE = 1280;

    @Override
    public File transcode(Context context, File source) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        if (side <= 0) return source; // not an image: sent as it is
        BitmapFactory.Options options = new BitmapFactory.Options();
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) options.inSampleSize = Math.max(1, options.inSampleSize) * 2;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        File out = FileUtil.createImageTempFile(context, FileUtil.getJpgMimeType());
        if (bitmap == null || out == null) return source;
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
