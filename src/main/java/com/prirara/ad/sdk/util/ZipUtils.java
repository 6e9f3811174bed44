/*
 * Extracts the file entries of a zip archive into a target directory and returns the total number
 * of bytes written. unzip walks the entries, drops directory entries and any entry whose resolved
 * path leaves the target directory, and streams each remaining one through copyStream, which
 * closes both streams. An entry whose name ends in "zip" is itself extracted into the same target
 * by a recursive call with copying turned off.
 */
package com.prirara.ad.sdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    public static long unzip(String zipFile, String targetDir, boolean isCopy) throws Exception {
        long fileSizes = 0;
        File file = new File(zipFile);
        File destPath = new File(targetDir);
        if (!destPath.exists()) {
            // Returns 0 without opening the archive when the target directory is missing and
            // cannot be created.
            if (!destPath.mkdirs()) {
                return 0;
            }
        }

        // 打开zip文件
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            // The trailing separator makes the prefix test exact: for a target of /data/out, an
            // entry resolving to /data/out2/a.txt does not start with /data/out/ and is skipped,
            // while /data/out/sub/a.txt passes.
            String destCanonical = destPath.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }

                File target = new File(destPath, entry.getName());
                // 跳过解压路径超出目标目录的条目
                if (!target.getCanonicalPath().startsWith(destCanonical)) {
                    continue;
                }
                if (!target.getParentFile().exists()) {
                    target.getParentFile().mkdirs();
                }

                FileOutputStream out = new FileOutputStream(target);
                fileSizes += copyStream(zip.getInputStream(entry), out);

                out.close();
                // The nested call's total is not added to fileSizes, so only the inner archive
                // file's own bytes count. Otherwise, with isCopy set, a file written into a
                // subdirectory has that subdirectory passed to FileUtils.copyDirectory along with
                // targetDir.
                if (entry.getName().endsWith("zip")) {
                    unzip(target.getAbsolutePath(), targetDir, false);
                } else if (isCopy && !(target.getParentFile().getCanonicalPath() + File.separator).equals(destCanonical)) {
                    FileUtils.copyDirectory(target.getParentFile().getAbsolutePath(), targetDir);
                }
            }
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileSizes;
    }

    /**
     * Reads in 2048-byte chunks until end of stream and returns the bytes written; an IOException
     * is printed and the count so far is returned. Both wrappers are closed in finally, which also
     * closes the caller's entry stream and file stream.
     */
    private static int copyStream(InputStream input, OutputStream output) {
        final int BUFFER_SIZE = 2048; // 缓冲区
        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
}
