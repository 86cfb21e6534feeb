package com.app.model.protocol;

import com.app.model.form.Form;

/**
 * Common part of every server reply. error 0 means success; otherwise error_reason is the
 * message to show and error_url a page to open. It extends Form so that a reply can be passed
 * on to the next page.
 */
public class BaseProtocol extends Form {
    private int error;
    private int error_code;
    private String error_reason;
    private String error_url;
    private String sid;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_reason() {
        return error_reason;
    }

    public void setError_reason(String error_reason) {
        this.error_reason = error_reason;
    }

    public String getError_url() {
        return error_url;
    }

    public void setError_url(String error_url) {
        this.error_url = error_url;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public boolean isErrorNone() {
        return error == 0;
    }
}
