/*
 * Pairs the detail screen with its presenter. Each load call on Presenter ends in one success call
 * or one failure call on DetailView, which carries back the VideoInfo, encrypted URL and View the
 * load was given.
 */
package com.calnelio.video.mvp.contract;

import android.view.View;

import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.video.model.VideoDetail;
import com.calnelio.video.model.VideoInfo;

/**
 * The video detail screens and their presenter. Every answer arrives on the main thread.
 */
public interface DetailContract {

    interface DetailView {

        /** Called by ViewInjector.bind, before the screen asks for anything. */
        void setBinder(Presenter presenter);

        /**
         * Receives the detail object as the server sent it.
         */
        void showVideoDetailSuccess(VideoDetail detail);

        /** The detail could not be loaded. */
        void showError(ApiException e);

        /** encryptedUrl still has to be decrypted with the public key. */
        void showPlayUrlSuccess(VideoInfo info, String encryptedUrl, View view);

        /**
         * No play URL could be had for this video.
         */
        void showPlayUrlFailed(VideoInfo info, View view);

        /** The key is already stored in KeyManager when this is called. */
        void showPublicKeySuccess(VideoInfo info, String publicKey, String encryptedUrl, View view);

        void showPublicKeyFailed(VideoInfo info, String encryptedUrl, View view);
    }

    interface Presenter {

        /**
         * Ends in either showVideoDetailSuccess or showError.
         */
        void loadVideoDetail(int videoId);

        /** The view is handed back unchanged with the answer. */
        void loadPlayUrl(VideoInfo info, View view);

        /** Fetches the key that decrypts encryptedUrl and stores it in KeyManager. */
        void loadPublicKey(VideoInfo info, String encryptedUrl, View view);
    }
}
