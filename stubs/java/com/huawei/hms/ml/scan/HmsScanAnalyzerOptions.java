/* Stand-in for HMS Scan Kit (not served here): only the members this app calls. QR codes are decoded and drawn with zxing; the camera preview is a device, so a plain view stands for it and scans the picture a run puts before it (RemoteView.aimAt). */
package com.huawei.hms.ml.scan;

/** Which code types to look for (a mask of HmsScan types; 0 means all). */
public class HmsScanAnalyzerOptions {
    public final int mode;

    HmsScanAnalyzerOptions(int mode) {
        this.mode = mode;
    }

    public static class Creator {
        private int mode;

        public Creator setHmsScanTypes(int type, int... more) {
            mode = type;
            for (int t : more) mode |= t;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(mode);
        }
    }
}
