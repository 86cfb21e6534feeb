package com.app.model.form;

/**
 * Content of a status-bar notification. It travels in the notification's intent, and its
 * client_url is opened when the notification is tapped.
 */
public class NotificationForm extends Form {
    private int id;
    private int type;
    private String title;
    private String content;
    private String client_url;
    private String pushId;
    private String imageUrl;
    private boolean autoCancel = true;
    private int hasSound;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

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

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    /**
     * 1 plays the alarm sound (before Android O).
     */
    public int getHasSound() {
        return hasSound;
    }
}
