/*
 * Adds a row type and an ad view to a video for the home list adapters; the factory copies a video
 * into a new row.
 */
package com.calnelio.video.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qq.e.ads.nativ.NativeExpressADView;

/**
 * A row of the home lists: a video (type 0) or an ad (type 1, carrying its ad view). Rows are
 * stored in favourites and history as JSON, so the ad view is kept out of it.
 */
public class VideoInfoAndAd extends VideoInfo {

    /** 0 video, 1 ad. */
    private int video_type;
    private NativeExpressADView adView;

    /**
     * A row of the given type with every field of the video copied.
     */
    public static VideoInfoAndAd getVideoInfoAndAdForType(int type, VideoInfo info) {
        // copyFrom leaves video_type and adView alone, so the order of these two calls does not
        // matter and the ad view is always null here; an ad row needs setAdView afterwards.
        VideoInfoAndAd row = new VideoInfoAndAd();
        row.setVideo_type(type);
        row.copyFrom(info);
        return row;
    }

    public int getVideo_type() {
        return video_type;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }

    /**
     * Annotating both accessors keeps fastjson from writing the view out or trying to build one
     * when a stored row is read back.
     */
    @JSONField(serialize = false, deserialize = false)
    public NativeExpressADView getAdView() {
        return adView;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setAdView(NativeExpressADView adView) {
        this.adView = adView;
    }
}
