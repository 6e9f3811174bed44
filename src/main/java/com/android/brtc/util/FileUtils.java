package com.android.brtc.util;

import android.os.Environment;

public class FileUtils {
    /** Whether the shared storage is mounted and writable. */
    public static boolean isSDMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
