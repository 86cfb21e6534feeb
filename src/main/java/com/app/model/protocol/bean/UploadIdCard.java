package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * Identity check state: auth 0 under review, 1 passed, 2 rejected, with a description to show.
 */
public class UploadIdCard extends BaseProtocol {
    private int auth;
    private String description;

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
