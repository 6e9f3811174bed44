/* Stand-in for the Live800 H5 SDK's codec (not served here): the image transcoder that MediaTransformer runs. */
package com.dorvedor.h5.codec;

import android.content.Context;

import java.io.File;

/** Turns a picked image into the file that the chat page uploads. */
public interface ImageTranscoder {
    File transcode(Context context, File source) throws Exception;
}
