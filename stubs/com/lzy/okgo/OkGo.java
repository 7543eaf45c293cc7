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

    /** A GET request for the url; query parameters are added with params. */
    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
