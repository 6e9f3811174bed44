/*
 * Wraps one Magic feed ad as a native express ad for the mediation framework. The constructor
 * creates a MagicFeedAd sized to the screen width and height and starts loading it at once. It
 * reports success, passing itself, or failure through the given MagicNativeLoadListener. After
 * loading, feed SDK events become click, dislike and single-impression notifications, and
 * getAdMediaView supplies the SDK's view for rendering. Readiness and bid price both depend on the
 * feed ad existing and not being timed out.
 */
package com.prirara.taku.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.prirara.ad.sdk.mgc.ad.feed.MagicFeedAd;
import com.prirara.ad.sdk.mgc.ad.feed.MagicFeedAdListener;
import com.prirara.ad.sdk.mgc.manage.MagicAdError;

import java.util.HashMap;
import java.util.Map;

public class MagicNativeExpressAd extends CustomNativeAd {
    private static final String TAG = "MagicNativeExpressAd";
    private String mTagId;
    private MagicFeedAd feedAd;
    private Activity activity;
    private MagicNativeLoadListener listener;
    /**
     * Ensures that only the first exposure callback produces notifyAdImpression.
     */
    private boolean hasNotifiedImpression;

    public MagicNativeExpressAd(Activity context, String tagId, final MagicNativeLoadListener listener) {
        this.activity = context;
        this.mTagId = tagId;
        this.listener = listener;
        hasNotifiedImpression = false;

        HashMap<String, String> hashMap = new HashMap<>();
        feedAd = new MagicFeedAd(context, tagId, MagicAdInitMediation.getScreenWidth(context), MagicAdInitMediation.getScreenHeight(context), hashMap);
        feedAd.loadAd(new MagicFeedAdListener() {
            @Override
            public void onMgcFeedAdLoaded(MagicFeedAd magicFeedAd) {
                // Magic广告加载完成
                Log.e(TAG, "onMgcFeedAdLoaded");
                if (listener != null) {
                    // Passes itself as the one loaded ad, so the adapter always receives a single
                    // element.
                    listener.notifyLoaded(MagicNativeExpressAd.this);
                }
            }

            @Override
            public void onMgcFeedAdError(MagicFeedAd magicFeedAd, MagicAdError magicAdError) {
                // Magic广告加载失败
                if (listener != null) {
                    listener.notifyError(magicAdError.getCode(), magicAdError.getMsg());
                }
            }

            @Override
            public void onMgcFeedAdClick(MagicFeedAd magicFeedAd) {
                // Magic广告点击
                notifyAdClicked();
            }

            @Override
            public void onMgcFeedAdShow(MagicFeedAd magicFeedAd) {
                // Magic广告展示

            }

            @Override
            public void onMgcFeedAdClose(MagicFeedAd magicFeedAd) {
                // Magic广告关闭
                notifyAdDislikeClick();
            }

            @Override
            public void onMgcFeedAdDidExposure(MagicFeedAd magicFeedAd) {
                // Magic广告曝光
                if (!hasNotifiedImpression) {
                    hasNotifiedImpression = true;
                    notifyAdImpression();
                }
            }

            @Override
            public void onMgcFeedAdHidden(MagicFeedAd magicFeedAd) {
                // Magic广告退出弹框
            }

            @Override
            public void onMgcFeedAdData(MagicFeedAd magicFeedAd, Map<String, Object> data) {
                // Magic广告数据
            }
        });
    }

    @Override
    public View getAdMediaView(Object... object) {
        // 视频或大图素材
        if (isAdReady()) {
            // Layout params are set only when the view has none, using the SDK's actual width and
            // height, so params already set on the view are kept.
            if(feedAd.getADView().getLayoutParams() == null){
                feedAd.getADView().setLayoutParams(new FrameLayout.LayoutParams(feedAd.getActWidth(), feedAd.getActHeight()));
            }
            return (ViewGroup) feedAd.getADView();
        }
        // When the ad is not ready, the superclass decides the media view.
        return super.getAdMediaView(object);
    }

    public boolean isAdReady() {
        return feedAd != null && !feedAd.isDataTimeout();
    }

    /**
     * Returns 0 when the ad is not ready or has been destroyed, which the adapter treats as a
     * failed bid.
     */
    public int getBidPrice() {
        if (isAdReady()) {
            return feedAd.getBidPrice();
        }
        return 0;
    }

    public MagicFeedAd getFeedAd() {
        return feedAd;
    }

    @Override
    public boolean isNativeExpress() {
        return true;
    }



    @Override
    public void destroy() {
        // After this, feedAd is null, so isAdReady returns false and the video calls do nothing.
        super.destroy();
        Log.e(TAG, "destroy");
        if (feedAd != null) {
            feedAd.destroy();
            feedAd = null;
        }
    }

    @Override
    public void resumeVideo() {
        // Playback control applies only to video feed ads; image ads are left alone.
        if (feedAd != null && feedAd.isVideo()) {
            //信息流视频广告播放
            feedAd.playVideo();
        }
    }

    @Override
    public void pauseVideo() {
        if (feedAd != null && feedAd.isVideo()) {
            //信息流视频广告暂停
            feedAd.pauseVideo();
        }
    }

}
