/*
 * Builds POST requests for the profile endpoints and passes them to ApiClient.send, parsing both
 * answers with a string payload. Neither method blocks; the callback fires later on the main
 * thread.
 */
package com.calnelio.video.api;

import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.http.ResponseCallback;
import com.calnelio.business.core.http.response.BaseResponse;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The user's profile on the server: nickname and avatar. Results arrive on the main thread.
 */
public class UserApi {

    /** Saves the nickname; the answer's data is the saved name. */
    public void modifyNickName(String nickName, ResponseCallback<BaseResponse<String>> callback) {
        // Form-encoded body with a single field; OkHttp encodes the value, so any characters in
        // nickName are sent as typed.
        RequestBody body = new FormBody.Builder().add("nick_name", nickName).build();
        ApiClient.send(new Request.Builder().url(KeyManager.API_HOST + "/api/v1/user/nickname").post(body).build(),
                ApiClient.STRING, callback);
    }

    /** Uploads the image file at localFilePath as the avatar. */
    public void uploadAvatar(String localFilePath, ResponseCallback<BaseResponse<String>> callback) {
        // The media type is always image/jpeg whatever the file holds. OkHttp reads the file only
        // when the request is written, so a missing file surfaces through the callback rather than
        // here.
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), new File(localFilePath));
        ApiClient.send(new Request.Builder().url(KeyManager.API_HOST + "/api/v1/user/avatar").post(body).build(),
                ApiClient.STRING, callback);
    }
}
