/*
 * Stand-in for OkGo 3 (com.lzy.okgo.callback.StringCallback): only the members the app calls.
 * Both methods run on the main thread.
 */
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

/**
 * Receives the body of a GET as a String.
 */
public abstract class StringCallback {

    /** An HTTP answer arrived; its body is in response.body(). */
    public abstract void onSuccess(Response<String> response);

    /** The request got no answer; the cause is in response.getException(). */
    public void onError(Response<String> response) {
        Log.w("OkGo", "request failed", response.getException());
    }
}
