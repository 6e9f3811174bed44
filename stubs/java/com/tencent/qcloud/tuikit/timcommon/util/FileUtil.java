/* Stand-in for Tencent TIMCommon as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.timcommon.util;

import java.util.Locale;

public class FileUtil {
    /** A byte count as B, KB, MB or GB with two decimals above a kilobyte, e.g. 1536 gives "1.50KB". */
    public static String formatFileSize(long size) {
        if (size < 1024) return size + "B";
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
