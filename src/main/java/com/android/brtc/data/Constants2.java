/*
 * Groups four integer audio quality levels, numbered 0 to 3, in one nested interface.
 */
package com.android.brtc.data;

public class Constants2 {

    public interface AudioQuality {
        // 标准音质
        int AUDIO_QUALITY_STD = 1;

        int AUDIO_QUALITY_HD = 2;    // 高清音质

        int AUDIO_QUALITY_FLUENT = 0;    // 流畅优先
        int AUDIO_QUALITY_SD = 3;
    }
}
