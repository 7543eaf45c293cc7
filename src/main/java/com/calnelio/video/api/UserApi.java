package com.calnelio.video.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.http.ResponseCallback;
import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.business.core.http.response.BaseResponse;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The user's profile on the server: nickname and avatar. Results arrive on the main thread.
 */
public class UserApi {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Saves the nickname; the answer's data is the saved name. */
    public void modifyNickName(String nickName, ResponseCallback<BaseResponse<String>> callback) {
        RequestBody body = new FormBody.Builder().add("nick_name", nickName).build();
        send(new Request.Builder().url(KeyManager.API_HOST + "/api/v1/user/nickname").post(body).build(), callback);
    }

    /** Uploads the image file at localFilePath as the avatar. */
    public void uploadAvatar(String localFilePath, ResponseCallback<BaseResponse<String>> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), new File(localFilePath));
        send(new Request.Builder().url(KeyManager.API_HOST + "/api/v1/user/avatar").post(body).build(), callback);
    }

    /**
     * Success needs an HTTP success and status "200"; anything else reaches onFailure with the HTTP
     * code, or with NETWORK_ERROR when no answer came.
     */
    private void send(Request request, final ResponseCallback<BaseResponse<String>> callback) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, new ApiException(ApiException.NETWORK_ERROR, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                BaseResponse<String> result = null;
                ApiException error = null;
                try {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        result = JSON.parseObject(body, new TypeReference<BaseResponse<String>>() {
                        });
                    }
                    if (result == null || !"200".equals(result.status)) {
                        error = new ApiException(response.code(), result == null ? response.message() : result.message);
                    }
                } catch (IOException e) {
                    error = new ApiException(ApiException.NETWORK_ERROR, e.toString());
                } catch (RuntimeException e) {
                    error = new ApiException(response.code(), "unreadable answer: " + e.getMessage());
                }
                deliver(callback, result, error);
            }
        });
    }

    private void deliver(final ResponseCallback<BaseResponse<String>> callback, final BaseResponse<String> result,
                         final ApiException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }
}
