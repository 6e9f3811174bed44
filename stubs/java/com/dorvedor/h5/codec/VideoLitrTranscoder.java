/* Stand-in for the Live800 H5 SDK's LiTr video transcoder (not served here; video encoding is a device part): the video goes as it is. */
package com.dorvedor.h5.codec;

import android.content.Context;

import java.io.File;

public class VideoLitrTranscoder implements VideoTranscoder {
    @Override
    public File transcode(Context context, File source) {
        return source;
    }
}
