/*
 * Runs every request asynchronously on one shared OkHttp client, reads the whole body, parses it
 * with fastjson into a BaseResponse of the requested type and turns every outcome into either a
 * result or an ApiException. Both OkHttp callbacks end in deliver, which posts to the main looper,
 * so one of onSuccess or onFailure runs per call, on the UI thread.
 */
package com.calnelio.video.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.calnelio.business.core.http.ResponseCallback;
import com.calnelio.business.core.http.exception.ApiException;
import com.calnelio.business.core.http.response.BaseResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the API calls of UserApi and VideoApi. Results arrive on the main thread.
 */
final class ApiClient {

    /** The answer of a call whose data is a string. */
    static final TypeReference<BaseResponse<String>> STRING = new TypeReference<BaseResponse<String>>() {
    };

    /**
     * One client for all calls, so they share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ApiClient() {
    }

    /**
     * Success needs an HTTP success and status "200"; anything else reaches onFailure with the HTTP
     * code, or with NETWORK_ERROR when no answer came.
     */
    static <T> void send(Request request, final TypeReference<BaseResponse<T>> type,
                         final ResponseCallback<BaseResponse<T>> callback) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No answer at all: the request could not be sent or the connection failed, so the
                // code is NETWORK_ERROR and the text is the exception's description.
                deliver(callback, null, new ApiException(ApiException.NETWORK_ERROR, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                BaseResponse<T> result = null;
                ApiException error = null;
                try {
                    // The body is read in full before the HTTP code is checked; a read failure
                    // lands in the IOException branch as NETWORK_ERROR.
                    String body = response.body().string();
                    // Only a 2xx answer is parsed; otherwise result stays null and the error below
                    // carries the HTTP code and response.message(), for example 404 with its
                    // reason phrase.
                    if (response.isSuccessful()) {
                        result = JSON.parseObject(body, type);
                    }
                    // A parsed answer whose status is not "200" still fails, with the HTTP code
                    // (usually 200) and the server's own message; a body fastjson turns into null
                    // fails like a non-2xx answer.
                    if (result == null || !"200".equals(result.status)) {
                        error = new ApiException(response.code(), result == null ? response.message() : result.message);
                    }
                } catch (IOException e) {
                    error = new ApiException(ApiException.NETWORK_ERROR, e.toString());
                } catch (RuntimeException e) {
                    // A body fastjson cannot parse throws a RuntimeException; it is reported with
                    // the HTTP code, not as a network error.
                    error = new ApiException(response.code(), "unreadable answer: " + e.getMessage());
                }
                // When error is set, deliver ignores result even if it was parsed.
                deliver(callback, result, error);
            }
        });
    }

    private static <T> void deliver(final ResponseCallback<BaseResponse<T>> callback, final BaseResponse<T> result,
                                    final ApiException error) {
        // Posting rather than calling directly moves the callback off OkHttp's worker thread onto
        // the UI thread.
        MAIN_HANDLER.post(new Runnable() {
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
