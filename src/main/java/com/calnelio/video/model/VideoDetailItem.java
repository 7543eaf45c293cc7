package com.calnelio.video.model;

/**
 * One entry of a video's related list: a video with the same fields (fastjson bean, keys as the
 * server sends them).
 */
public class VideoDetailItem extends VideoInfo {
}
