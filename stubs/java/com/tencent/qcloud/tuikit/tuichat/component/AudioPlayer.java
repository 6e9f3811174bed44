/* Stand-in for Tencent TUIChat as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuichat.component;

/** The voice player of the chat pages; this stand-in's message rows play no voice, so there is nothing to stop. */
public class AudioPlayer {
    private static final AudioPlayer INSTANCE = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * Empty here, while TUIChat's stopPlay stops the voice message that is playing.
     */
    public void stopPlay() {
    }
}
