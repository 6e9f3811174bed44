/* Stand-in for Huawei HMS Scan Kit (not served here): only the members this app calls; zxing draws the codes. */
package com.huawei.hms.ml.scan;

/** How a code is drawn; the defaults: black on white. */
public class HmsBuildBitmapOption {
    public static class Creator {
        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption();
        }
    }
}
