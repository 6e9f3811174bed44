/*
 * Creates and cleans up image and video temp files in a "live800Cache" folder under the app's
 * external cache directory. getCacheDir finds or creates that folder. Each create or cleanup
 * method calls it first, and returns null or does nothing when the folder cannot be made. Image
 * file extensions come from a MIME type lookup that falls back to ".jpg".
 */
package com.dorvedor.h5.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    @Nullable
    public static File getCacheDir(@NonNull Context context) {
        File cacheDir = new File(context.getExternalCacheDir(), "live800Cache");
        // mkdirs is tried only when the folder is missing. If it fails, null is returned and every
        // caller gives up.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null;
        }
        return cacheDir;
    }

    @NonNull
    public static String getJpgMimeType() {
        return "image/jpeg";
    }

    public static String getImageSuffixByMimeType(@Nullable String mimeType) {
        // Null, empty or non-image types such as "video/mp4" fall back to ".jpg". The matching
        // below is exact and case-sensitive, so "image/PNG" also ends up as ".jpg".
        if (TextUtils.isEmpty(mimeType) || !mimeType.startsWith("image/")) {
            return ".jpg";
        }
        if (mimeType.equals("image/jpeg")) {
            return ".jpg";
        } else if (mimeType.equals("image/png")) {
            return ".png";
        } else if (mimeType.equals("image/gif")) {
            return ".gif";
        } else if (mimeType.equals("image/webp")) {
            return ".webp";
        } else if (mimeType.equals("image/bmp")) {
            return ".bmp";
        } else if (mimeType.equals("image/heic")) {
            return ".heic";
        } else if (mimeType.equals("image/heif")) {
            return ".heif";
        }
        return ".jpg";
    }

    @Nullable
    public static File createImageTempFile(@NonNull Context context, @Nullable String mimeType) {
        try {
            File cacheDir = getCacheDir(context);
            if (cacheDir == null) {
                return null;
            }

            String suffix = getImageSuffixByMimeType(mimeType);
            // The prefix is the extension without its dot, in upper case. For "image/png" the
            // suffix is ".png", so the file is named like "PNG_<random digits>.png".
            String name = suffix.substring(1).toUpperCase();
            return File.createTempFile(name + "_", suffix, cacheDir);
        } catch (IOException e) {
            return null;
        }
    }

    @Nullable
    public static File createVideoTempFile(@NonNull Context context) {
        try {
            File cacheDir = getCacheDir(context);
            if (cacheDir == null) {
                return null;
            }

            return File.createTempFile("VIDEO_", ".mp4", cacheDir);
        } catch (IOException e) {
            return null;
        }
    }

    public static void deleteFile(@Nullable File file) {
        if (file == null) {
            return;
        }

        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    public static void clearCacheFiles(@NonNull Context context) {
        File cacheDir = getCacheDir(context);
        if (cacheDir == null) {
            return;
        }

        // listFiles returns null when the folder cannot be read, so there is nothing to delete.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }

        // Only direct children are deleted. A subfolder that still holds files stays, because
        // File.delete removes only files and empty directories.
        for (File file : files) {
            deleteFile(file);
        }
    }
}
