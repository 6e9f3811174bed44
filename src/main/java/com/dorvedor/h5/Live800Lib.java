/*
 * Holds the settings for one chat screen and launches it: callers chain Builder setters starting
 * from url() and end with ready(), then call startService. startService publishes the instance as
 * the static current and passes the display settings to the activity as intent extras. The
 * transcoders and executor are not put in the intent; the activity reads them later from current,
 * so the most recently started instance supplies them.
 */
package com.dorvedor.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;

import com.dorvedor.h5.codec.ImageTranscoder;
import com.dorvedor.h5.codec.VideoTranscoder;

import java.util.concurrent.ExecutorService;

public class Live800Lib {
    /**
     * Set only by startService; a later launch replaces the earlier instance.
     */
    public static Live800Lib current;
    private ExecutorService executorService;
    private ImageTranscoder imageTranscoder;
    private VideoTranscoder videoTranscoder;
    private String url;
    private boolean isFullScreenActivity = false;
    private boolean isNavBarEnable = true;
    private boolean isSwitchBtnEnable = false;
    private int navBarColor = Color.parseColor("#008577");
    private int navBarTitleColor = Color.WHITE;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public Live800Lib() {
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public ImageTranscoder getImageTranscoder() {
        return imageTranscoder;
    }

    public VideoTranscoder getVideoTranscoder() {
        return videoTranscoder;
    }

    /**
     * Entry point for configuration; the URL is fixed here and cannot be changed afterwards.
     */
    public static Builder url(String url) {
        return new Builder(url);
    }

    public void startService(Activity sourceActivity) {
        // Must be published before startActivity so the new screen can find the transcoders when
        // it first handles an upload.
        current = this;
        Intent intent = new Intent(sourceActivity, Live800ChattingActivity.class);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_URL, url);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_IS_FULL_SCREEN_ACTIVITY, isFullScreenActivity);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_IS_NAV_BAR_ENABLE, isNavBarEnable);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_IS_SWITCH_BTN_ENABLE, isSwitchBtnEnable);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_NAV_BAR_COLOR, navBarColor);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_NAV_BAR_TITLE_COLOR, navBarTitleColor);
        intent.putExtra(Live800ChattingActivity.INTENT_KEY_SCREEN_ORIENTATION, screenOrientation);
        sourceActivity.startActivity(intent);
    }

    public static String getVersionName() {
        return "2.4.231030";
    }

    public static class Builder {
        /**
         * Every setter changes this one instance, and ready returns it as-is, so setter calls made
         * after ready still change the returned object.
         */
        Live800Lib live800Lib;

        private Builder() {
            live800Lib = new Live800Lib();
        }

        private Builder(String url) {
            live800Lib = new Live800Lib();
            live800Lib.url = url;
        }

        public Builder fullScreen(boolean fullScreen) {
            live800Lib.isFullScreenActivity = fullScreen;
            return this;
        }

        public Builder statusBarEnable(boolean statusBarEnable) {
            // Controls whether the activity's top bar with title and back button is shown.
            live800Lib.isNavBarEnable = statusBarEnable;
            return this;
        }

        public Builder statusBarServiceButtonEnable(boolean statusBarServiceButtonEnable) {
            live800Lib.isSwitchBtnEnable = statusBarServiceButtonEnable;
            return this;
        }

        public Builder statusBarColor(String statusBarColor) {
            // Color.parseColor throws IllegalArgumentException for an unknown string; "#FF0000" or
            // a name such as "red" are accepted.
            live800Lib.navBarColor = Color.parseColor(statusBarColor);
            return this;
        }

        public Builder statusBarTitleColor(String statusBarTitleColor) {
            live800Lib.navBarTitleColor = Color.parseColor(statusBarTitleColor);
            return this;
        }

        public Builder screenOrientation(int screenOrientation) {
            live800Lib.screenOrientation = screenOrientation;
            return this;
        }

        /**
         * The transcoders and executor are read only through current when the activity builds its
         * MediaTransformer.
         */
        public Builder imageTranscoder(ImageTranscoder imageTranscoder) {
            live800Lib.imageTranscoder = imageTranscoder;
            return this;
        }

        public Builder videoTranscoder(VideoTranscoder videoTranscoder) {
            live800Lib.videoTranscoder = videoTranscoder;
            return this;
        }

        public Builder executorService(ExecutorService executorService) {
            live800Lib.executorService = executorService;
            return this;
        }

        public Live800Lib ready() {
            return live800Lib;
        }
    }
}
