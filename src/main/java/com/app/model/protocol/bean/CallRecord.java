package com.app.model.protocol.bean;

/**
 * A past call. duration is in seconds and created_at in seconds since the epoch; tip is the
 * text shown with the record (e.g. the diamonds it earned).
 */
public class CallRecord {
    private User sender;
    private User receiver;
    private long duration;
    private long created_at;
    private String tip;

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public User getReceiver() {
        return receiver;
    }

    public void setReceiver(User receiver) {
        this.receiver = receiver;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
