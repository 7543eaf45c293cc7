/*
 * Stand-in for OkGo 3 (com.lzy.okgo.OkGo): only the members the app calls. Requests go through
 * the real OkHttp 3 (see GetRequest).
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

/**
 * Entry point for requests.
 */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** Cancels the requests sent with this tag that have not answered yet; each reports onError. */
    public void cancelTag(Object tag) {
        GetRequest.cancelTag(tag);
    }

    /** A GET request for the url; query parameters are added with params. */
    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
