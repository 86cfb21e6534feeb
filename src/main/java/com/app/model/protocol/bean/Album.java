package com.app.model.protocol.bean;

import java.io.Serializable;

/**
 * A photo of a user's album. file_auth is the review state (1 = approved). selected and
 * imageType are set on the client for photos picked for upload.
 */
public class Album implements Serializable {
    private String image_url;
    private int file_auth;
    private boolean selected;
    private int imageType;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getFile_auth() {
        return file_auth;
    }

    public void setFile_auth(int file_auth) {
        this.file_auth = file_auth;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }
}
