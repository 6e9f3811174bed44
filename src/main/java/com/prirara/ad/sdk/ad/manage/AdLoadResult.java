/*
 * A plain mutable holder for the result of one ad load: an int type plus a URL and a float width
 * and height. It sits beside a set of named integer codes. Nothing here ties type to those codes,
 * since setType accepts any int. Width and height stay 0 until they are set.
 */
package com.prirara.ad.sdk.ad.manage;

/**
 * 广告加载结果类
 */
public class AdLoadResult {
    /**
     * CODE_200 has the same value as the literal 200 that MagicAdManager.onAdLoaded treats as a
     * successful load.
     */
    public static final int CODE_200 = 200;
    public static final int CODE_201 = 201;

    public static final int CODE_202 = 202;
    public static final int CODE_203 = 203;
    public static final int CODE_204 = 204;
    public static final int CODE_205 = 205;
    public static final int CODE_206 = 206;
    public static final int CODE_207 = 207;
    public static final int CODE_208 = 208;
    public static final int CODE_209 = 209;
    public static final int CODE_210 = 210;

    public static final int CODE_300 = 300;
    public static final int CODE_301 = 301;

    public static final int CODE_401 = 401;
    public static final int CODE_402 = 402;


    /**
     * There are no constructor arguments, so type starts at 0 and url starts as null until the
     * setters run.
     */
    private int type;
    private String url;
    private float width;
    private float height;

    public void setUrl(String url) {
        this.url = url;
    }


    public float getWidth() {
        return width;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public float getHeight() {
        return height;
    }





    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setType(int type) {
        this.type=type;
    }
}
