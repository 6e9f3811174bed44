/*
 * Receives playback progress as position and duration, plus playback status changes.
 */
package com.prirara.ad.sdk.player;

public interface VideoEventListener {
    void videoProgressChange(long position, long duration);

    void videoStatusChange(int status);
}
