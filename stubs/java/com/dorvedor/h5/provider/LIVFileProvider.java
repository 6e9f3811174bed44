/* Stand-in for the Live800 H5 SDK's file provider (not served here): content uris for its cache files through the app's FileProvider. */
package com.dorvedor.h5.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class LIVFileProvider extends FileProvider {
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }
}
