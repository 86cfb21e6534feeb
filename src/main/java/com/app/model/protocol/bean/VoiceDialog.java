/*
 * Describes one voice dialog event: its action string, a display mode, channel and token, price,
 * and the two users taking part. The is-predicates compare action or mode null-safely, getUser
 * picks sender or receiver by the action, and swapUserInfo exchanges the two users in place, which
 * changes what getUser returns.
 */
package com.app.model.protocol.bean;

import android.text.TextUtils;

import com.app.model.protocol.BaseProtocol;

public class VoiceDialog extends BaseProtocol {
    private String id;
    private String status;
    private String channel_no;
    private String token;
    private String action; // call, accept, reject, cancel, timeout, close
    private String mode;
    private String description;
    private int dialog_price_diamond_per_minute;
    /**
     * receiver and sender are full User objects and may be null, so getUser can return null.
     */
    private User receiver;
    private User sender;
    private String receiver_num; // 接受通知人数
    /**
     * backend_mode is separate from mode; isList and isFull read only mode.
     */
    private String backend_mode;
    private String client_url;
    private String title;
    private String body;
    private String error_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChannel_no() {
        return channel_no;
    }

    public void setChannel_no(String channel_no) {
        this.channel_no = channel_no;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User getReceiver() {
        return receiver;
    }

    public void setReceiver(User receiver) {
        this.receiver = receiver;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Returns sender only when action is exactly "call"; for any other action, including null, it
     * returns receiver.
     */
    public User getUser() {
        if (TextUtils.equals(getAction(), "call"))
            return getSender();
        else
            return receiver;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDialog_price_diamond_per_minute() {
        return dialog_price_diamond_per_minute;
    }

    public void setDialog_price_diamond_per_minute(int dialog_price_diamond_per_minute) {
        this.dialog_price_diamond_per_minute = dialog_price_diamond_per_minute;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    /**
     * Exchanges sender and receiver in place; calling it twice restores the original order.
     */
    public void swapUserInfo() {
        User temp = sender;
        sender = receiver;
        receiver = temp;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * receiver_num is a string even though it holds a count, as in Batch.
     */
    public String getReceiver_num() {
        return receiver_num;
    }

    public void setReceiver_num(String receiver_num) {
        this.receiver_num = receiver_num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getClient_url() {
        return client_url;
    }

    public void setClient_url(String client_url) {
        this.client_url = client_url;
    }

    /**
     * Overrides the BaseProtocol accessors so error_url is stored in this class's own field.
     */
    @Override
    public String getError_url() {
        return error_url;
    }

    @Override
    public void setError_url(String error_url) {
        this.error_url = error_url;
    }

    public String getBackend_mode() {
        return backend_mode;
    }

    public void setBackend_mode(String backend_mode) {
        this.backend_mode = backend_mode;
    }

    /**
     * Each action check is an exact, case-sensitive match via null-safe TextUtils.equals; a null
     * or unlisted action makes all six false.
     */
    public boolean isAccept() {
        return TextUtils.equals("accept", action);
    }

    public boolean isCall() {
        return TextUtils.equals("call", action);
    }

    public boolean isClose() {
        return TextUtils.equals("close", action);
    }

    public boolean isCancel() {
        return TextUtils.equals("cancel", action);
    }

    public boolean isTimeout() {
        return TextUtils.equals("timeout", action);
    }

    public boolean isReject() {
        return TextUtils.equals("reject", action);
    }

    /**
     * Mode checks work the same way: null or any value other than "list" or "full" makes both
     * false.
     */
    public boolean isList() {
        return TextUtils.equals(mode, "list");
    }

    public boolean isFull() {
        return TextUtils.equals(mode, "full");
    }

    /**
     * Prints every field, token included, and the two users through their own toString, so a null
     * user shows as "null".
     */
    @Override
    public String toString() {
        return "VoiceDialog{" +
                "id='" + id + '\'' +
                ", status='" + status + '\'' +
                ", channel_no='" + channel_no + '\'' +
                ", token='" + token + '\'' +
                ", action='" + action + '\'' +
                ", mode='" + mode + '\'' +
                ", description='" + description + '\'' +
                ", dialog_price_diamond_per_minute=" + dialog_price_diamond_per_minute +
                ", receiver=" + receiver +
                ", sender=" + sender +
                ", receiver_num='" + receiver_num + '\'' +
                ", backend_mode='" + backend_mode + '\'' +
                ", client_url='" + client_url + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", error_url='" + error_url + '\'' +
                '}';
    }
}
