/*
 * Reads zip streams like the standard ZipInputStream, except each entry it yields is created as a
 * CustomZipEntry.
 */
package com.baidu.rtc.the.zip;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CustomZipInputStream extends ZipInputStream {

    public CustomZipInputStream(InputStream input) {
        super(input);
    }

    @Override
    protected ZipEntry createZipEntry(String name) {
        return new CustomZipEntry(name);
    }
}
