/*
 * Builds GET requests for the list, detail, play-URL and key endpoints and hands each to
 * ApiClient.send with the type the answer's data is parsed into. The list and detail calls add the
 * device id to the query, and the two detail calls share detailUrl, differing only in act.
 */
package com.calnelio.video.api;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.calnelio.base.util.DeviceUtils;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.http.ResponseCallback;
import com.calnelio.business.core.http.response.BaseResponse;
import com.calnelio.video.model.VideoDetail;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The videos on the server: lists, details, encrypted play URLs and the key that decrypts them.
 * Results arrive on the main thread.
 */
public class VideoApi {

    /**
     * One page of a category; data is {"list": [videos], "page": number of pages}.
     *
     * @param isHot 1 orders by views, 0 by time, -1 leaves the server's order
     */
    public void getVideoList(int categoryId, int isHot, int page, int readPage,
                             ResponseCallback<BaseResponse<JSONObject>> callback) {
        // HttpUrl.get throws IllegalArgumentException if API_HOST does not form a valid http or
        // https URL. Example: categoryId 5, isHot 1, page 2, readPage 3 gives
        // ?act=getList&page=2&category_id=5&is_hot=1&totalpage=3&version=1&device=..., with
        // readPage sent as totalpage.
        HttpUrl url = HttpUrl.get(KeyManager.API_HOST + "/api/v2/index").newBuilder()
                .addQueryParameter("act", "getList")
                .addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("category_id", String.valueOf(categoryId))
                .addQueryParameter("is_hot", String.valueOf(isHot))
                .addQueryParameter("totalpage", String.valueOf(readPage))
                .addQueryParameter("version", "1")
                .addQueryParameter("device", DeviceUtils.getDeviceId())
                .build();
        // The anonymous TypeReference keeps the generic type at runtime, so fastjson can build a
        // BaseResponse whose data is a JSONObject.
        ApiClient.send(new Request.Builder().url(url).build(), new TypeReference<BaseResponse<JSONObject>>() {
        }, callback);
    }

    /** The video with its related list. */
    public void getVideoDetail(int videoId, ResponseCallback<BaseResponse<VideoDetail>> callback) {
        // data is parsed straight into VideoDetail, so its relist and VideoInfo properties must
        // match the server's keys.
        ApiClient.send(new Request.Builder().url(detailUrl("getDetail", videoId)).build(),
                new TypeReference<BaseResponse<VideoDetail>>() {
                }, callback);
    }

    /** The play URL, encrypted with the server's private key; CryptoUtils decrypts it. */
    public void getPlayUrl(int videoId, ResponseCallback<BaseResponse<String>> callback) {
        // Same endpoint as the detail call with act getPaly; data arrives as the string the server
        // sends.
        ApiClient.send(new Request.Builder().url(detailUrl("getPaly", videoId)).build(), ApiClient.STRING, callback);
    }

    /** The public key that decrypts the play URLs. */
    public void getPublicKey(ResponseCallback<BaseResponse<String>> callback) {
        // The only call without a device id; its query is written into the string rather than
        // built.
        ApiClient.send(new Request.Builder().url(KeyManager.API_HOST + "/api/v3/config?act=getPublicKey").build(),
                ApiClient.STRING, callback);
    }

    /**
     * Query values are URL-encoded by HttpUrl; the device id is fetched again on every call.
     */
    private static HttpUrl detailUrl(String act, int videoId) {
        return HttpUrl.get(KeyManager.API_HOST + "/api/v3/detail").newBuilder()
                .addQueryParameter("act", act)
                .addQueryParameter("id", String.valueOf(videoId))
                .addQueryParameter("device", DeviceUtils.getDeviceId())
                .build();
    }
}
