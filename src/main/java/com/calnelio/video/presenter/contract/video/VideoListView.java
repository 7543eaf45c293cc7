/*
 * Receives every answer VideoPresenter gives: pages of videos, play URLs and keys. Each request
 * ends in exactly one call of a pair: showVideoListSuccess or showVideoListFailure,
 * showPlayUrlSuccess or onVideoUnavailable, and showPlayUrlWithKey or onPlayUrlFailed.
 */
package com.calnelio.video.presenter.contract.video;

import android.view.View;

import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.video.model.VideoInfo;

import java.util.List;

/**
 * The view side of the video lists: a page of videos and the play URL of one of them. The View
 * arguments are the play area the request was made for, handed back unchanged.
 */
public interface VideoListView {

    /** Called once, when the presenter is bound. */
    void setBinder(VideoPresenterBinder binder);

    /**
     * @param totalPage the number of pages the category has
     */
    void showVideoListSuccess(boolean isRefresh, int totalPage, List<VideoInfo> videoInfoList);

    /**
     * Gets the error of a failed page request.
     */
    void showVideoListFailure(ApiException e);

    /** The play URL, still encrypted. */
    void showPlayUrlSuccess(VideoInfo videoInfo, String url, View playLayout);

    /**
     * The play URL request failed, whatever the cause.
     */
    void onVideoUnavailable(VideoInfo videoInfo, View playLayout);

    /** The public key arrived (and is stored in KeyManager); url is the encrypted play URL. */
    void showPlayUrlWithKey(VideoInfo videoInfo, String key, String url, View playLayout);

    /** The public key could not be had; url is the encrypted play URL. */
    void onPlayUrlFailed(VideoInfo videoInfo, String url, View playLayout);
}
