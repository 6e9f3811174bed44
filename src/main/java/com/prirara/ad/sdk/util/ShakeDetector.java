/*
 * Abstract base for shake detection: subclasses supply start, sensor handling, stop and release,
 * and can notify the listener stored here.
 */
package com.prirara.ad.sdk.util;

public abstract class ShakeDetector {
    public interface ShakeListener {
        void onShake();
    }
    protected ShakeListener listener;

    public void setShakeListener(ShakeListener l) {
        listener = l;
    }

    public abstract void start();

    public abstract void onSensorChanged(int type, float acceleration);

    public abstract void stop();

    public abstract void release();
}
