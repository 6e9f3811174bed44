/* Stand-in for the Live800 H5 SDK's MediaTransformer (not served here): copies a picked file, runs its transcoder off the main thread and hands back the result. */
package com.dorvedor.h5.codec;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorvedor.h5.provider.LIVFileProvider;
import com.dorvedor.h5.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaTransformer {
    public interface TransformationListener {
        void onStarted();

        void onProgress(float progress);

        void onCompleted(Uri uri);

        void onError(String error, Throwable e);
    }

    private final ImageTranscoder imageTranscoder;
    private final VideoTranscoder videoTranscoder;
    private final ExecutorService executor;
    private final boolean ownExecutor;
    private final Handler main = new Handler(Looper.getMainLooper());

    public MediaTransformer(ImageTranscoder imageTranscoder, VideoTranscoder videoTranscoder, ExecutorService executor) {
        this.imageTranscoder = imageTranscoder;
        this.videoTranscoder = videoTranscoder;
        this.ownExecutor = executor == null;
        this.executor = executor == null ? Executors.newSingleThreadExecutor() : executor;
    }

    /** Without a transcoder for the file's kind the picked uri is handed back unchanged. */
    public void transformMedia(Context context, Uri source, TransformationListener listener) {
        String type = context.getContentResolver().getType(source);
        boolean video = type != null && type.startsWith("video/");
        if (video ? videoTranscoder == null : imageTranscoder == null) {
            listener.onCompleted(source);
            return;
        }
        listener.onStarted();
        executor.execute(() -> {
            try {
                File in = video ? FileUtil.createVideoTempFile(context) : FileUtil.createImageTempFile(context, type);
                if (in == null) throw new IllegalStateException("no cache folder");
                try (InputStream is = context.getContentResolver().openInputStream(source);
                     OutputStream os = new FileOutputStream(in)) {
                    if (is == null) throw new IllegalStateException("cannot read " + source);
                    byte[] buf = new byte[8192];
                    for (int n; (n = is.read(buf)) > 0; ) os.write(buf, 0, n);
                }
                File out = video ? videoTranscoder.transcode(context, in) : imageTranscoder.transcode(context, in);
                Uri uri = LIVFileProvider.getUriForFile(context, out);
                main.post(() -> listener.onCompleted(uri));
            } catch (Exception e) {
                main.post(() -> listener.onError(e.getMessage(), e));
            }
        });
    }

    public void release() {
        if (ownExecutor) executor.shutdownNow();
    }
}
