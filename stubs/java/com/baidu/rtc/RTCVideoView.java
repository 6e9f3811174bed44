/* Stand-in for the Baidu RTC SDK's video view (not served here; a renderer): a plain dark view where a video would
 * show. */
package com.baidu.rtc;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class RTCVideoView extends View {
    public enum ScalingType {
        SCALE_ASPECT_FILL
    }

    public RTCVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setScalingType(ScalingType type) {
    }

    public void setSrEnable(boolean enable, float fps) {
    }
}
