package com.calnelio.video.model;

import java.util.List;

/**
 * A video's detail with its related list "relist" (fastjson bean, keys as the server sends
 * them). shareUrl is the address that is shared.
 */
public class VideoDetail {

    private int id;
    private String title;
    private String image;
    private String source_name;
    private String catch_view;
    private String shareTitle;
    private String shareContent;
    private String shareImagUrl;
    private String shareUrl;
    private List<VideoDetailItem> relist;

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

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public List<VideoDetailItem> getRelist() {
        return relist;
    }

    public void setRelist(List<VideoDetailItem> relist) {
        this.relist = relist;
    }
}
