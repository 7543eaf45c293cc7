/*
 * Plain event object with public, mutable fields; EventBus hands the same instance to every
 * subscriber, so a change made by one is seen by the next.
 */
package com.calnelio.video.model;

/**
 * 收藏变化事件，posted through EventBus when a video is added to or removed from favourites.
 */
public class FavoriteEvent {

    public VideoInfo videoInfo;
    public boolean isFavorite;
    /** Who posted it: 0 home lists, 1 favourite screens, 2 detail screens. */
    public int source;

    public FavoriteEvent(VideoInfo videoInfo, boolean isFavorite, int source) {
        this.videoInfo = videoInfo;
        this.isFavorite = isFavorite;
        this.source = source;
    }
}
