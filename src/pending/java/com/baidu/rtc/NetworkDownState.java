/*
 * Turns numeric downlink states for one user into listener events, and brings removed remote video
 * back on a timer. setState looks at the new state and the previous one. State 8, or a 7 that
 * follows a 7 or 8, removes the video, and two 0 states in a row arm a delayed resume that reports
 * (0,2). Delays grow with each armed attempt until reset, and the timer runs on a main-looper
 * Handler.
 */
package com.baidu.rtc;

import android.os.Handler;
import android.os.Looper;

import com.quavito.Logging;

import java.math.BigInteger;

public class NetworkDownState {

    public interface OnUserStreamStateListener {
        void onStreamDownStateChanged(BigInteger userId, int stateType, int stateVal);
    }

    /**
     * Milliseconds for armed attempts one to five: 20 s, 30 s, 50 s, 2 min, 4 min.
     */
    private static final int delayStage1 = 20000;
    private static final int delayStage2 = 30000;
    private static final int delayStage3 = 50000;
    private static final int delayStage4 = 2 * 60000;
    private static final int delayStage5 = 4 * 60000;

    private BigInteger userId;
    private Handler handler;
    private int attemptCount = 0;
    private int lastState = -1;
    private OnUserStreamStateListener listener;

    private boolean videoRemoved;
    /**
     * Stays true after a resume has been posted, so further 0 states post nothing and use no
     * attempt until a removal clears it.
     */
    private boolean resumeScheduled;

    public NetworkDownState(BigInteger userId) {
        this.userId = userId;
        // Bound to the main looper, so the resume runnable runs on the main thread. Only this
        // object posts to this handler, so removing all its callbacks touches nothing else.
        handler = new Handler(Looper.getMainLooper());
    }

    private void scheduleResume() {
        if (!videoRemoved) {
            return;
        }
        if (!this.resumeScheduled) {
            int delay = nextDelay();
            // Past five attempts nothing is posted and resumeScheduled stays false, so each later
            // 0 that follows a 0 returns here.
            if (delay == -1) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the callback fires: a later removal sets resumeScheduled
                    // to false and removes this posted callback.
                    if (resumeScheduled && videoRemoved) {
                        Logging.e("NetworkDownState", "resume video..");
                        videoRemoved = false;
                        notifyListener(0, 2);
                    }
                }
            }, delay);
        }
        resumeScheduled = true;
    }

    /**
     * Reports (8,1) on the first removal and (8,0) when the video is already removed. Any pending
     * resume is cancelled through the flag and by removing its posted callback.
     */
    private void removeRemoteVideo() {
        resumeScheduled = false;
        handler.removeCallbacksAndMessages(null);
        if (videoRemoved) {
            notifyListener(8, 0);
        } else {
            Logging.d("NetworkDownState", "remove remote video..");
            notifyListener(8, 1);
        }
        videoRemoved = true;
    }

    /**
     * Example: the third armed resume raises attemptCount to 3 and waits 50000 ms.
     */
    private int nextDelay() {
        attemptCount++;
        switch (attemptCount) {
            case 1:
                return delayStage1;
            case 2:
                return delayStage2;
            case 3:
                return delayStage3;
            case 4:
                return delayStage4;
            case 5:
                return delayStage5;
            default:
                return -1;
        }
    }

    public void setListener(OnUserStreamStateListener listener) {
        this.listener = listener;
    }

    public void setState(int state) {
        switch (state) {
            case 0:
                // A single 0 only records lastState. Example: 8, 0, 0 removes the video; the
                // second 0 then reports (0,0) and arms a 20 s resume on the first attempt.
                if (lastState == 0) {
                    notifyListener(0, 0);
                    scheduleResume();
                }
                break;
            case 1:
                notifyListener(1, 0);
                break;
            case 2:
                notifyListener(2, 0);
                break;
            case 3:
                notifyListener(3, 0);
                break;
            case 4:
                notifyListener(4, 0);
                break;
            case 5:
                notifyListener(5, 0);
                break;
            case 6:
                notifyListener(6, 0);
                break;
            case 7:
                // a repeated bad state removes the remote video
                if (lastState == 8 ||
                        lastState == 7) {
                    removeRemoteVideo();
                } else {
                    notifyListener(7, 0);
                }
                break;
            case 8:
                removeRemoteVideo();
                break;
            case 9:
                notifyListener(9, 0);
                break;
            default:
        }
        lastState = state;
    }

    private void notifyListener(int stateType, int stateVal) {
        if (listener != null) {
            listener.onStreamDownStateChanged(userId, stateType, stateVal);
        }
    }

    /**
     * Clears the attempt count, any posted resume and the listener; videoRemoved, resumeScheduled
     * and lastState keep their values.
     */
    public void reset() {
        attemptCount = 0;
        handler.removeCallbacksAndMessages(null);
        listener = null;
        Logging.d("NetworkDownState", "reset...");
    }
}
