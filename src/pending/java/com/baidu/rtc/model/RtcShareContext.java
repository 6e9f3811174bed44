/*
 * Lazily creates one process-wide plain EGL14 context and hands out its raw EGLContext, returning
 * the cached one on later calls. destroy releases it so that the next create builds a fresh one.
 * Both methods lock on the class object.
 */
package com.baidu.rtc.model;

import android.opengl.EGLContext;

import com.quavito.EglBase;
import com.quavito.EglBase14;

public class RtcShareContext {

    private static EGLContext mRootEgl = null;
    private static EglBase14 mRootEglBase14 = null;

    public static EGLContext createRootEglContext() {
        synchronized (RtcShareContext.class) {
            if (mRootEgl != null) {
                return mRootEgl;
            }
            mRootEglBase14 = (EglBase14) EglBase.createEgl14(EglBase.CONFIG_PLAIN);
            Object object = EglBase.getRawContext(mRootEglBase14.getEglBaseContext());
            // If the raw context is not an EGLContext, null is returned and mRootEgl stays unset,
            // so the next call creates another EglBase14.
            if (object instanceof EGLContext) {
                mRootEgl = (EGLContext) object;
                return mRootEgl;
            }
        }
        return null;
    }

    public synchronized static void destroyRootEglContext() {
        if (mRootEglBase14 == null) {
            return;
        }
        try {
            mRootEglBase14.release();
            // The references are cleared only when release succeeds; if it throws, the old objects
            // stay cached.
            mRootEglBase14 = null;
            mRootEgl = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
