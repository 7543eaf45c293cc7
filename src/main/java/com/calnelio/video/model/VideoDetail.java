/*
 * Extends VideoInfo, so a detail parsed by fastjson fills every video property plus relist through
 * its getter and setter; relist stays null when the answer has no such key.
 */
package com.calnelio.video.model;

import java.util.List;

/**
 * A video's detail: the video with its related list "relist" (fastjson bean, keys as the server
 * sends them). shareUrl is the address that is shared.
 */
public class VideoDetail extends VideoInfo {

    private List<VideoDetailItem> relist;

    public List<VideoDetailItem> getRelist() {
        return relist;
    }

    public void setRelist(List<VideoDetailItem> relist) {
        this.relist = relist;
    }
}
