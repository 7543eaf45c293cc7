package com.calnelio.video.model;

/**
 * One entry of a video's related list (fastjson bean, keys as the server sends them).
 */
public class VideoDetailItem {

    private int id;
    private String title;
    private String image;
    private String source_name;
    private String catch_view;
    private String shareContent;
    private String shareImagUrl;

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

    public String getCatch_view() {
        return catch_view;
    }

    public void setCatch_view(String catch_view) {
        this.catch_view = catch_view;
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
}
