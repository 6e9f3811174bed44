/* Stand-in for HMS Scan Kit (not served here): only the members this app calls. QR codes are decoded and drawn with zxing; the camera preview is a device, so a plain view stands for it and scans the picture a run puts before it (RemoteView.aimAt). */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import java.util.ArrayList;
import java.util.List;

/**
 * The scanning view. While resumed and not paused it scans what its camera sees; the camera stand-in sees the
 * picture last given to aimAt, and a code found in it is reported once through the result callback.
 */
public class RemoteView extends FrameLayout {
    private static final List<RemoteView> running = new ArrayList<>();
    private static Bitmap picture;

    private final Rect boundingBox;
    private final int format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnResultCallback callback;
    private boolean resumed;
    private boolean paused;
    private boolean lightOn;

    /**
     * The bounding box is kept but ignored here: the whole picture is scanned, where Scan Kit
     * limits scanning to that box.
     */
    RemoteView(Activity context, Rect boundingBox, int format) {
        super(context);
        this.boundingBox = boundingBox;
        this.format = format;
        setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
    }

    /** Puts a picture before the camera: each scanning view looks at it. */
    public static void aimAt(Bitmap bitmap) {
        picture = bitmap;
        for (RemoteView view : new ArrayList<>(running)) view.scanSoon();
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
        if (!running.contains(this)) running.add(this);
        scanSoon();
    }

    public void onPause() {
        resumed = false;
        running.remove(this);
    }

    public void onStop() {
    }

    public void onDestroy() {
        onPause();
        callback = null;
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public void resumeContinuouslyScan() {
        paused = false;
        scanSoon();
    }

    /**
     * Only flips a flag here; Scan Kit turns the camera's flashlight on or off.
     */
    public void switchLight() {
        lightOn = !lightOn;
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    private void scanSoon() {
        handler.post(() -> {
            Bitmap seen = picture;
            if (!resumed || paused || seen == null || callback == null) return;
            HmsScan[] found = ScanUtil.decodeWithBitmap(getContext(), seen,
                    new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(format).create());
            if (found.length == 0) return;
            picture = null;
            callback.onResult(found);
        });
    }

    public static class Builder {
        private Activity context;
        private Rect boundingBox;
        private int format = HmsScan.ALL_SCAN_TYPE;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        public Builder setFormat(int format, int... more) {
            this.format = format;
            for (int f : more) this.format |= f;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, boundingBox, format);
        }
    }
}
