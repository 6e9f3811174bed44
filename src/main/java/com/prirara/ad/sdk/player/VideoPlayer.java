/*
 * Declares video player operations: attaching a PlayerCallback, setting a source from a Uri or
 * path with a start position, preparing, starting, pausing, seeking, drawing to a Surface, and
 * querying state, position, duration, buffering and video size.
 */
package com.prirara.ad.sdk.player;

import android.net.Uri;
import android.view.Surface;

public interface VideoPlayer {
    void setCallback(PlayerCallback callback);

    PlayerCallback getCallback();

    void setDataSource(Uri uri, long startPosition);

    void setSourceFrom(String path, long startPosition);

    int getState();

    boolean isPrepared();

    boolean isPlaying();

    boolean isCompleted();

    void setSurface(Surface surface);

    void setVolume(float left, float right);

    void prepare();

    void start();

    void pause();

    long getCurrentPosition();

    long getDuration();

    void seekTo(int position);

    int getBufferedPercent();

    int getVideoWidth();

    int getVideoHeight();

    void setLooping(boolean looping);
}
