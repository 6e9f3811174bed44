/*
 * Host-side callbacks for one ad view's life: load result, data, show, click, video events, hide,
 * confirm and close. MagicAdManager.createAdView passes an instance of this to each MagicAdView it
 * creates.
 */
package com.prirara.ad.sdk.ad.manage;

import java.util.Map;

public interface AdsListener {




    /**
     * Receives an AdLoadResult with a code and, where the caller set them, a URL and a size.
     */
    void onAdsLoadCode(AdLoadResult result);

    /**
     * 当广告数据加载完成时触发
     */
    void onAdsData(Map<String, Object> data);
    
    /**
     * 当广告展示时触发
     */
    void onAdsShow();
    
    /**
     * 当广告点击时触发
     */
    void onAdsClicked();
    
    /**
     * 当广告结束时触发
     */
    void onAdsFinish();
    
    /**
     * 当视频广告开始播放时触发
     */
    void onAdsVideoStart();
    
    /**
     * 当视频广告播放结束时触发
     */
    void onAdsVideoEnd();
    
    /**
     * 当视频广告播放错误时触发
     * @param errorCode 错误代码
     * @param errorMessage 错误消息
     */
    void onAdsVideoError(String errorCode, String errorMessage);

    void onAdsHidden();




    void onAdsShowConfirm(boolean isOk);

    void onAdsClose();

}
