/*
 * Plain holder for an image message: a content string plus two URLs, one for the large picture and
 * one for the preview, each null until set.
 */
package com.app.model.protocol.bean;

public class Image {
    private String content;
    private String big_url;
    private String preview_url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBig_url() {
        return big_url;
    }

    public void setBig_url(String big_url) {
        this.big_url = big_url;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }
}
