/*
 * Stand-in for OkGo 3 (com.lzy.okgo.model.Response): only the members the app calls, plus the
 * failure cause that StringCallback.onError logs.
 */
package com.lzy.okgo.model;

/**
 * The converted body together with the raw OkHttp response, or the failure cause.
 */
public class Response<T> {

    private final T body;
    private final okhttp3.Response rawResponse;
    private final Throwable exception;

    public Response(T body, okhttp3.Response rawResponse, Throwable exception) {
        this.body = body;
        this.rawResponse = rawResponse;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    /** The OkHttp response; null when the request failed. */
    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "Response{raw=" + rawResponse + ", exception=" + exception + ", body=" + body + "}";
    }
}
