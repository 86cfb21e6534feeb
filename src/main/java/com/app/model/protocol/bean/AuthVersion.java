package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * Tells whether this build is the one under store review.
 */
public class AuthVersion extends BaseProtocol {
    private boolean is_auth_version;

    public boolean isIs_auth_version() {
        return is_auth_version;
    }

    public void setIs_auth_version(boolean is_auth_version) {
        this.is_auth_version = is_auth_version;
    }
}
