/*
 * Turns each of the three detail requests into one VideoApi call and routes the answer to the
 * matching success or failure method of the screen. The callbacks capture the arguments the screen
 * passed in and hand them back unchanged, so the screen can tell which video and view an answer
 * belongs to. The key request also stores the key globally before it reports success.
 */
package com.calnelio.video.mvp.presenter;

import android.view.View;

import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.http.ResponseCallback;
import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.business.core.http.response.BaseResponse;
import com.calnelio.video.api.VideoApi;
import com.calnelio.video.model.VideoDetail;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.mvp.contract.DetailContract;

/**
 * Loads a video's detail, its encrypted play URL and the public key from the server and hands
 * each answer to the detail screen.
 */
public class DetailPresenter implements DetailContract.Presenter {

    private final DetailContract.DetailView view;
    /**
     * One API object per presenter, shared by all of its requests.
     */
    private final VideoApi videoApi = new VideoApi();

    public DetailPresenter(DetailContract.DetailView view) {
        this.view = view;
    }

    @Override
    public void loadVideoDetail(int videoId) {
        videoApi.getVideoDetail(videoId, new ResponseCallback<BaseResponse<VideoDetail>>() {
            @Override
            public void onSuccess(BaseResponse<VideoDetail> response) {
                // Only the data part of the response reaches the screen.
                view.showVideoDetailSuccess(response.data);
            }

            @Override
            public void onFailure(ApiException e) {
                // The base callback's own failure handling runs first, and the screen is told
                // afterward.
                super.onFailure(e);
                view.showError(e);
            }
        });
    }

    @Override
    public void loadPlayUrl(final VideoInfo info, final View v) {
        videoApi.getPlayUrl(info.getId(), new ResponseCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                // The URL is still encrypted here, and decrypting it is left to the screen.
                view.showPlayUrlSuccess(info, response.data, v);
            }

            @Override
            public void onFailure(ApiException e) {
                super.onFailure(e);
                view.showPlayUrlFailed(info, v);
            }
        });
    }

    @Override
    public void loadPublicKey(final VideoInfo info, final String encryptedUrl, final View v) {
        // The key request takes no video id, so one call serves every video. info, encryptedUrl
        // and v are only carried through to the screen.
        videoApi.getPublicKey(new ResponseCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                // The screens decrypt with KeyManager.getPublic(), so the key is stored first.
                KeyManager.setPublic(response.data);
                view.showPublicKeySuccess(info, response.data, encryptedUrl, v);
            }

            @Override
            public void onFailure(ApiException e) {
                super.onFailure(e);
                view.showPublicKeyFailed(info, encryptedUrl, v);
            }
        });
    }
}
