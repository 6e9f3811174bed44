/* Stand-in for HMS Scan Kit (not served here): only the members this app calls. QR codes are decoded and drawn with zxing; the camera preview is a device, so a plain view stands for it and scans the picture a run puts before it (RemoteView.aimAt). */
package com.huawei.hms.ml.scan;

/** How a code image is drawn: dark modules on a light background with a quiet-zone margin. */
public class HmsBuildBitmapOption {
    public final int bitmapColor;
    public final int backgroundColor;
    public final int margin;

    HmsBuildBitmapOption(int bitmapColor, int backgroundColor, int margin) {
        this.bitmapColor = bitmapColor;
        this.backgroundColor = backgroundColor;
        this.margin = margin;
    }

    public static class Creator {
        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(0xFF000000, 0xFFFFFFFF, 1);
        }
    }
}
