package com.calnelio.video.presenter.contract.video;

import android.view.View;

import com.calnelio.video.model.VideoInfo;

/**
 * The presenter side of the video lists. Answers arrive on the main thread through VideoListView.
 */
public interface VideoPresenterBinder {

    /**
     * @param isHot    1 orders by views, 0 by time, -1 leaves the server's order
     * @param readPage the page count read so far, sent along as the server's totalpage
     */
    void loadVideoList(boolean isRefresh, int categoryId, int isHot, int page, int readPage);

    /** Asks for the encrypted play URL of the video. */
    void requestPlayUrl(VideoInfo videoInfo, View playLayout);

    /** Fetches the public key that decrypts url and stores it in KeyManager. */
    void requestPublicKey(VideoInfo videoInfo, String url, View playLayout);
}
