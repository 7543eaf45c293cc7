/*
 * Bean for one video whose getter and setter names fastjson maps to JSON keys, so renaming a
 * property changes the key it is read and written under. copyFrom lets the list-row subclasses
 * start from a plain video.
 */
package com.calnelio.video.model;

/**
 * 视频信息。Stored as its fastjson string in favourites and history, so the bean names are the
 * JSON keys the server sends.
 */
public class VideoInfo {

    private int id;
    private String title;
    private String image;
    private String source_name;
    /** The decrypted play URL; null until it has been fetched. */
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    /** Null on ad rows. */
    private String shareImagUrl;
    /** 播放次数 */
    private String catch_view;
    /** Adapter position, set when the row is bound. */
    private int position;
    /**
     * Has a getter and setter like the rest, so fastjson writes it too and a stored row keeps its
     * favourite flag.
     */
    private boolean favorite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareImagUrl() {
        return shareImagUrl;
    }

    public void setShareImagUrl(String shareImagUrl) {
        this.shareImagUrl = shareImagUrl;
    }

    public String getCatch_view() {
        return catch_view;
    }

    public void setCatch_view(String catch_view) {
        this.catch_view = catch_view;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /** Copies every field of info into this one. */
    void copyFrom(VideoInfo info) {
        setId(info.getId());
        setTitle(info.getTitle());
        setImage(info.getImage());
        setSource_name(info.getSource_name());
        setShareUrl(info.getShareUrl());
        setShareTitle(info.getShareTitle());
        setShareContent(info.getShareContent());
        setShareImagUrl(info.getShareImagUrl());
        setCatch_view(info.getCatch_view());
        setPosition(info.getPosition());
        setFavorite(info.isFavorite());
    }
}
