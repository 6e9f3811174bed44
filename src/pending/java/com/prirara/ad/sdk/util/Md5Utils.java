/*
 * Computes lowercase hex MD5 digests of strings and files, returning "" instead of throwing when
 * input is empty or hashing fails.
 */
package com.prirara.ad.sdk.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

public class Md5Utils {

    public static String md5OfFile(File file) {
        // A missing path or a directory gives ""; an IOException from FileDigest also gives "".
        if (!file.isFile()) return "";

        String md5;
        try {
            md5 = FileDigest.getFileMd5(file);
        } catch (IOException e) {
            e.printStackTrace();
            md5 = "";
        }
        return md5;
    }
    public static final String md5Hex(String inputStr) {
        if (TextUtils.isEmpty(inputStr)) return "";

        final char[] hexDigits =
                {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes uses the platform default charset, so non-ASCII text is hashed in that
            // encoding.
            byte[] bytes = inputStr.getBytes();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] tmp = md5.digest();
            char[] str = new char[tmp.length * 2];
            int k = 0;
            for (byte byte0 : tmp) {
                // The byte is sign-extended to int, so & 0xf keeps just the high nibble: byte 0xAB
                // gives 'a' then 'b', and the 16 digest bytes make 32 characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);

        } catch (Exception e) {
            return "";
        }
    }

}
