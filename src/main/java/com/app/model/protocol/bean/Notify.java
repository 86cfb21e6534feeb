package com.app.model.protocol.bean;

/**
 * A notice pushed over the WebSocket; tapping it opens client_url.
 */
public class Notify {
    /**
     * Plain mutable holder for a pushed notice's title, body text and target URL. Every field
     * stays null until its setter runs, so readers should expect null for absent values.
     */
    private String title;
    private String content;
    private String client_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClient_url() {
        return client_url;
    }

    public void setClient_url(String client_url) {
        this.client_url = client_url;
    }
}
