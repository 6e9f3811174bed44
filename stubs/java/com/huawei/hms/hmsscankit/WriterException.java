/* Stand-in for HMS Scan Kit (not served here): only the members this app calls. QR codes are decoded and drawn with zxing; the camera preview is a device, so a plain view stands for it and scans the picture a run puts before it (RemoteView.aimAt). */
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception {
    public WriterException(String message) {
        super(message);
    }
}
