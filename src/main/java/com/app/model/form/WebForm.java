package com.app.model.form;

/**
 * Describes the web page to open or reload.
 */
public class WebForm extends Form {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
