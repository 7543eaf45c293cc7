/*
 * Wraps a related video for DetailAdapter, whose getItemViewType returns video_type directly, and
 * keeps an ad view for ad rows.
 */
package com.calnelio.video.model;

import com.qq.e.ads.nativ.NativeExpressADView;

/**
 * A row of the related list on the detail screen: a related video (type 0) or an ad (type 1).
 */
public class VideoDetailItemAndAd extends VideoDetailItem {

    private int video_type;
    private NativeExpressADView adView;

    public VideoDetailItemAndAd() {
    }

    /**
     * A row of the given type holding a copy of item's fields.
     */
    public static VideoDetailItemAndAd getVideoInfoAndAdForType(int type, VideoDetailItem item) {
        // copyFrom sets only VideoInfo fields, so the new row has no ad view until setAdView is
        // called; it does not touch video_type, so setting the type after the copy changes
        // nothing.
        VideoDetailItemAndAd row = new VideoDetailItemAndAd();
        row.copyFrom(item);
        row.setVideo_type(type);
        return row;
    }

    public int getVideo_type() {
        return video_type;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }

    public NativeExpressADView getAdView() {
        return adView;
    }

    public void setAdView(NativeExpressADView adView) {
        this.adView = adView;
    }
}
