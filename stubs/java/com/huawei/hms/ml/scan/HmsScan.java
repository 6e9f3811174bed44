/* Stand-in for Huawei HMS Scan Kit (not served here): only the members this app calls; zxing draws the codes. */
package com.huawei.hms.ml.scan;

public class HmsScan {
    public static final int QRCODE_SCAN_TYPE = 1;
}
