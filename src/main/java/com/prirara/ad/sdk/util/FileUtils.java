/*
 * Static helpers that work on absolute path strings to delete files and directory trees, create
 * directories, and copy single files or whole directories. Both deletion and copying walk
 * directory listings recursively. clearDirectory empties a tree so that deleteRecursively can then
 * remove the empty root, and copyDirectory calls copyFile for each regular file. Results of
 * individual deletes inside a tree are ignored, while copy errors surface as IOException.
 */
package com.prirara.ad.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * The directory is emptied first because File.delete removes a directory only when it is
     * empty. For a plain file, clearDirectory returns at once and only the delete runs. Returns
     * false when the final delete fails or the path does not exist.
     */
    public static boolean deleteRecursively(String absPath) {
        clearDirectory(absPath);
        return new File(absPath).delete();
    }

    public static boolean deleteFile(String absPath) {
        return (new File(absPath)).delete();
    }


    public static void clearDirectory(String absPath) {

        File root = new File(absPath);

        if (!root.exists()) {
            return;
        }

        if (!root.isDirectory()) {
            return;
        }

        String[] subPaths = root.list();
        for (String sub : subPaths) {
            File subFile;
            // list returns bare entry names, so each one is joined to absPath, with a separator
            // added only when absPath lacks a trailing one.
            if (absPath.endsWith(File.separator)) {
                subFile = new File(absPath + sub);
            } else {
                subFile = new File(absPath + File.separator + sub);
            }

            if (subFile.isFile()) {
                subFile.delete();
            }
            // Each subdirectory is emptied and then removed, so everything under root goes but
            // root itself stays.
            if (subFile.isDirectory()) {
                clearDirectory(absPath + File.separator + sub);
                deleteRecursively(absPath + File.separator + sub);
            }
        }
    }

    /**
     * A null path makes new File throw, and that exception, like any thrown while probing, is
     * caught and reported as false.
     */
    public static boolean exists2(String absPath) {
        try {
            File file = new File(absPath);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Returns true whenever the path exists, even if it is a regular file rather than a directory.
     * Otherwise returns whether mkdirs created it along with any missing parents.
     */
    public static boolean makeDirs(String absPath) {
        File file = new File(absPath);

        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Gives the same result as makeDirs, with the existence check written as an early return.
     */
    public static boolean ensureDirs(String absPath) {
        File file = new File(absPath);

        if (file.exists()) {
            return true;
        }

        return file.mkdirs();
    }

    /**
     * Copies in 2 MiB chunks and overwrites the target. Both streams are closed when done.
     */
    public static void copyFile(String oldPath, String newPath) throws IOException {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);

        try (FileInputStream inputStream = new FileInputStream(oldFile);
             FileOutputStream outputStream = new FileOutputStream(newFile)) {

            byte[] bytes = new byte[2 * 1024 * 1024];

            int len;
            // read returns -1 at end of file, and only the len bytes filled by each read are
            // written, so a short final read copies exactly the file's tail.
            while ((len = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
        }
    }

    /**
     * Only the last level of newPath is created, with mkdir, so its parent must already exist.
     * Nested levels work because each recursive call creates its own directory before copying into
     * it.
     */
    public static void copyDirectory(String oldPath, String newPath) throws IOException {
        File file = new File(oldPath);
        String[] filePath = file.list();

        if (!(new File(newPath)).exists()) {
            (new File(newPath)).mkdir();
        }

        // Entries that are neither directories nor regular files are skipped.
        for (int i = 0; i < filePath.length; i++) {
            if ((new File(oldPath + File.separator + filePath[i])).isDirectory()) {
                copyDirectory(oldPath + File.separator + filePath[i], newPath + File.separator + filePath[i]);
            }

            if (new File(oldPath + File.separator + filePath[i]).isFile()) {
                copyFile(oldPath + File.separator + filePath[i], newPath + File.separator + filePath[i]);
            }

        }

    }

    public static final int TYPE_FILE = 1;
    public static final int TYPE_DIRECTORY = 1 << 1;

    /**
     * Bit flags: 1 | 2 gives 3, so a value can be tested against each type with &.
     */
    public static final int TYPE_ALL = TYPE_FILE | TYPE_DIRECTORY;

}
