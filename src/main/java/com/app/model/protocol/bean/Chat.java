package com.app.model.protocol.bean;

import android.text.TextUtils;

import com.app.model.protocol.BaseProtocol;

/**
 * A chat message from the server, pushed over the WebSocket or returned when one is sent. Its
 * kind is content_type (see MChat); image, audio and gift carry the parts of those kinds, and a
 * notice has a title. client_seq is the sender's local id for a message sent from a device.
 * action is what happened (e.g. "timeout" for an unanswered call, "open_vip" when the user got
 * VIP). As the reply to sending, balance is the sender's remaining balance. created_at is in
 * seconds.
 */
public class Chat extends BaseProtocol {
    private String id;
    private long seq;
    private String client_seq;
    private String content_type;
    private String content;
    private String action;
    private String title;
    private String redirect_url;
    private long duration;
    private long created_at;
    private User sender;
    private User receiver;
    private Image image;
    private Audio audio;
    private Gift gift;
    private UserItem balance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public String getClient_seq() {
        return client_seq;
    }

    public void setClient_seq(String client_seq) {
        this.client_seq = client_seq;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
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

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public UserItem getBalance() {
        return balance;
    }

    public void setBalance(UserItem balance) {
        this.balance = balance;
    }

    public boolean isGift() {
        return content_type != null && content_type.startsWith("gift/");
    }

    public boolean isOpenVip() {
        return TextUtils.equals("open_vip", action);
    }
}
