/*
 * Collects chat-window settings on one instance through the nested Builder, then opens
 * Live800ChattingActivity1 with them. A caller starts with url(...), chains the setters, calls
 * ready() and then startService(activity). Each setter writes straight into the single instance
 * the builder wraps. startService copies the URL, flags, colours and orientation into intent
 * extras. The transcoders and executor are not put in the intent; the running screen reaches them
 * through the static current field.
 */
package com.pelletra.baselib.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;

import com.dorvedor.h5.codec.ImageTranscoder;
import com.dorvedor.h5.codec.VideoTranscoder;

import java.util.concurrent.ExecutorService;

public class Live800Lib1 {
    /**
     * 当前使用的 Live800Lib 实例
     * 用来保存配置和内容转换器
     */
    public static Live800Lib1 current;
    /**
     * Set only by the url(String) factory and forwarded unchanged as the "url" extra.
     */
    private String url;

    private boolean isFullScreenActivity = false;
    private boolean isNavBarEnable = true;
    private boolean isSwitchBtnEnable = false;
    /**
     * Packed ARGB int parsed once when the instance is created; statusBarColor replaces it.
     */
    private int navBarColor = Color.parseColor("#008577");
    private int navBarTitleColor = Color.WHITE;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private ImageTranscoder imageTranscoder;
    private VideoTranscoder videoTranscoder;
    private ExecutorService executorService;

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
     * The only public way to get a Builder, since both Builder constructors are private.
     */
    public static Builder url(String url) {
        return new Builder(url);
    }

    /**
     * 启动聊天窗
     */
    public void startService(Activity activity) {
        // Assigned before the activity starts so the opened screen can read this instance's
        // transcoders and executor; a later startService on another instance replaces it.
        current = this;
        // Only primitives and the URL travel as extras; the ImageTranscoder, VideoTranscoder and
        // ExecutorService go through current.
        Intent intent = new Intent(activity, Live800ChattingActivity1.class);
        intent.putExtra("url", url);
        intent.putExtra("isFullScreenActivity", isFullScreenActivity);
        intent.putExtra("isNavBarEnable", isNavBarEnable);
        intent.putExtra("isSwitchBtnEnable", isSwitchBtnEnable);
        intent.putExtra("navBarColor", navBarColor);
        intent.putExtra("navBarTitleColor", navBarTitleColor);
        intent.putExtra("screenOrientation", screenOrientation);
        activity.startActivity(intent);
    }

    public static String getVersionName() {
        return "2.4.231030";
    }

    public static class Builder {
        Live800Lib1 live800Lib;

        private Builder() {
            live800Lib = new Live800Lib1();
        }

        private Builder(String url) {
            live800Lib = new Live800Lib1();
            live800Lib.url = url;
        }

        /**
         * 设置全屏
         * 默认非全屏
         */
        public Builder fullScreen(boolean isFullScreenActivity) {
            live800Lib.isFullScreenActivity = isFullScreenActivity;
            return this;
        }

        /**
         * 导航栏是否可见
         * 默认可见
         */
        public Builder statusBarEnable(boolean isNavBarEnable) {
            live800Lib.isNavBarEnable = isNavBarEnable;
            return this;
        }

        /**
         * 是否显示切换按钮
         * 默认不显示
         */
        public Builder statusBarServiceButtonEnable(boolean isSwitchBtnEnable) {
            live800Lib.isSwitchBtnEnable = isSwitchBtnEnable;
            return this;
        }

        /**
         * 导航栏颜色，颜色参数 以#开头 必填 例如："#ffffff"
         * 默认 #008577
         */
        public Builder statusBarColor(String navBarColor) {
            // Color.parseColor throws IllegalArgumentException for an unrecognised string, so a
            // bad colour fails here while building, not later in the chat screen.
            live800Lib.navBarColor = Color.parseColor(navBarColor);
            return this;
        }

        /**
         * 导航栏标题颜色，颜色参数 以#开头 必填 例如："#ffffff"
         * 默认白色
         */
        public Builder statusBarTitleColor(String titleColor) {
            live800Lib.navBarTitleColor = Color.parseColor(titleColor);
            return this;
        }

        /**
         * 屏幕方向：
         * {@link ActivityInfo#SCREEN_ORIENTATION_PORTRAIT ActivityInfo.SCREEN_ORIENTATION_PORTRAIT} 默认
         * {@link ActivityInfo#SCREEN_ORIENTATION_SENSOR ActivityInfo.SCREEN_ORIENTATION_SENSOR}
         * {@link ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE}
         */
        public Builder screenOrientation(int screenOrientation) {
            // Stored without checking; any int is passed on as the "screenOrientation" extra.
            live800Lib.screenOrientation = screenOrientation;
            return this;
        }

        /**
         * 图片转码器，没有可传null
         */
        public Builder imageTranscoder(ImageTranscoder imageTranscoder) {
            live800Lib.imageTranscoder = imageTranscoder;
            return this;
        }

        /**
         * 视频转码器，没有可传null
         */
        public Builder videoTranscoder(VideoTranscoder videoTranscoder) {
            live800Lib.videoTranscoder = videoTranscoder;
            return this;
        }

        /**
         * 指定线程池
         */
        public Builder executorService(ExecutorService executorService) {
            live800Lib.executorService = executorService;
            return this;
        }

        /**
         * Returns the same object the builder keeps mutating, so setter calls made after ready()
         * still change it.
         */
        public Live800Lib1 ready() {
            return live800Lib;
        }
    }
}
