/*
 * Stand-in for OkGo 3 (com.lzy.okgo.request.GetRequest): only the members the app calls. An
 * asynchronous GET through OkHttp; the callback runs on the main thread.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A GET with query parameters in the order they were added.
 */
public class GetRequest<T> {

    /** One client for all requests. */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    /** Tags the OkHttp request. */
    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public GetRequest<T> params(String key, int value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    /** Cancels the queued and running requests with this tag. */
    public static void cancelTag(Object tag) {
        for (Call call : CLIENT.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : CLIENT.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Sends the request. Any HTTP answer goes to onSuccess (whose code checks isSuccessful on the
     * raw response); a request that gets no answer goes to onError.
     */
    public void execute(final StringCallback callback) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(builder.build()).tag(tag).get().build();
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                String body;
                try {
                    body = raw.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                final Response<String> response = new Response<>(body, raw, null);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                final Response<String> response = new Response<>(null, null, e);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(response);
                    }
                });
            }
        });
    }
}
