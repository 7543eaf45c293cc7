/*
 * Serves the video list screens through VideoApi, with one call for a page of a category, one for
 * a video's encrypted play URL and one for the key that decrypts it. Every callback reports to the
 * single VideoListView given at construction. The caller's own arguments, such as isRefresh, the
 * VideoInfo, the URL and the play view, are passed back as they came.
 */
package com.calnelio.video.presenter;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.http.ResponseCallback;
import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.business.core.http.response.BaseResponse;
import com.calnelio.video.api.VideoApi;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.presenter.contract.video.VideoListView;
import com.calnelio.video.presenter.contract.video.VideoPresenterBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter of the video lists (home list, small-video grid, favourites tab): loads pages of a
 * category and the play URLs, and fetches the key that decrypts them.
 */
public class VideoPresenter implements VideoPresenterBinder {

    private final VideoListView view;
    private final VideoApi videoApi = new VideoApi();

    /** The context is the screen the list lives in; nothing here needs more than the view. */
    public VideoPresenter(VideoListView view, Context context) {
        this.view = view;
    }

    /**
     * Hands this presenter to the view at once, so the view can load as soon as this returns.
     */
    public void bind(View root) {
        view.setBinder(this);
    }

    @Override
    public void loadVideoList(final boolean isRefresh, int categoryId, int isHot, int page, int readPage) {
        // isHot, page and readPage go to the server unchanged. isRefresh never leaves the device
        // and only returns with the answer.
        videoApi.getVideoList(categoryId, isHot, page, readPage, new ResponseCallback<BaseResponse<JSONObject>>() {
            @Override
            public void onSuccess(BaseResponse<JSONObject> response) {
                // The response data is an object holding a "list" array and a "page" number. A
                // missing list gives an empty page rather than null. For example, {"page":5} gives
                // no videos and a totalPage of 5.
                JSONArray list = response.data.getJSONArray("list");
                List<VideoInfo> videos = list == null ? new ArrayList<VideoInfo>() : list.toJavaList(VideoInfo.class);
                // fastjson's getIntValue returns 0 when "page" is absent, so a reply without it
                // reports 0 pages.
                view.showVideoListSuccess(isRefresh, response.data.getIntValue("page"), videos);
            }

            @Override
            public void onFailure(ApiException e) {
                // The callback's default failure handling runs before the view is told.
                super.onFailure(e);
                view.showVideoListFailure(e);
            }
        });
    }

    @Override
    public void requestPlayUrl(final VideoInfo videoInfo, final View playLayout) {
        videoApi.getPlayUrl(videoInfo.getId(), new ResponseCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                view.showPlayUrlSuccess(videoInfo, response.data, playLayout);
            }

            @Override
            public void onFailure(ApiException e) {
                super.onFailure(e);
                // Every failure of the URL request, whatever its cause, is reported as the video
                // being unavailable.
                view.onVideoUnavailable(videoInfo, playLayout);
            }
        });
    }

    @Override
    public void requestPublicKey(final VideoInfo videoInfo, final String url, final View playLayout) {
        videoApi.getPublicKey(new ResponseCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                // Stored first: the views decrypt with KeyManager.getPublic(), not the argument.
                KeyManager.setPublic(response.data);
                view.showPlayUrlWithKey(videoInfo, response.data, url, playLayout);
            }

            @Override
            public void onFailure(ApiException e) {
                super.onFailure(e);
                // On failure the encrypted URL goes back to the view without being decrypted.
                view.onPlayUrlFailed(videoInfo, url, playLayout);
            }
        });
    }
}
