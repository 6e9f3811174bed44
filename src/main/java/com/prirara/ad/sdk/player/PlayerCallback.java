/*
 * Callbacks a video player raises for buffering, completion, errors, info, preparation, progress,
 * release and state changes.
 */
package com.prirara.ad.sdk.player;

public interface PlayerCallback {
    void onBufferingUpdate(int what, int extra);

    void onCompletion();

    boolean onError(int what, int extra);

    boolean onInfo(int what, int extra);

    void onPrepared();

    void onProgress(long position, long duration);

    void onRelease();

    void onStateChanged(int state);
}
