package com.android.brtc.extensions;

import android.content.Context;
import android.media.MediaPlayer;

import com.android.brtc.R;

/**
 * The call's sounds: the dialing tone while the other side is called, the ring while a call comes in, looped
 * until stopMusic. One sound plays at a time.
 */
public class BrtcCallingBellFeature {
    private final Context mContext;
    private MediaPlayer mPlayer;

    public BrtcCallingBellFeature(Context context) {
        mContext = context;
    }

    public void startDialingMusic() {
        play(R.raw.phone_dialing);
    }

    public void startRing() {
        play(R.raw.phone_ringing);
    }

    public void stopMusic() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void play(int sound) {
        stopMusic();
        // null when the sound can't be played on this device
        mPlayer = MediaPlayer.create(mContext, sound);
        if (mPlayer != null) {
            mPlayer.setLooping(true);
            mPlayer.start();
        }
    }
}
