/*
 * Holds one incoming message payload whose model string says which kind it is; the isChat,
 * isDialog, isFlash and isNotify checks compare that string, and the payload fields (chat list,
 * dialog list, notify object, report URL, now_at) sit beside it.
 */
package com.app.model.protocol.bean;

import android.text.TextUtils;

import java.util.List;

public class IMessageContent {
    private String model;
    private long now_at;
    private List<Chat> chats;
    private List<VoiceDialog> dialogs;
    private String report_url;
    private Notify notify;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public long getNow_at() {
        return now_at;
    }

    public void setNow_at(long now_at) {
        this.now_at = now_at;
    }

    public List<Chat> getChats() {
        return chats;
    }

    public void setChats(List<Chat> chats) {
        this.chats = chats;
    }

    public List<VoiceDialog> getDialogs() {
        return dialogs;
    }

    public void setDialogs(List<VoiceDialog> dialogs) {
        this.dialogs = dialogs;
    }

    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    public Notify getNotify() {
        return notify;
    }

    public void setNotify(Notify notify) {
        this.notify = notify;
    }

    /**
     * TextUtils.equals is null-safe, so a null or unknown model makes all four checks false.
     */
    public boolean isChat() {
        return TextUtils.equals("chat", model);
    }

    public boolean isDialog() {
        return TextUtils.equals("dialog", model);
    }

    public boolean isFlash() {
        return TextUtils.equals("flash", model);
    }

    public boolean isNotify() {
        return TextUtils.equals("notify", model);
    }

    /**
     * Returns only the first dialog; null when the list is null or empty, so callers must check.
     */
    public VoiceDialog getDialog() {
        if (null != dialogs && dialogs.size() > 0)
            return dialogs.get(0);
        else
            return null;
    }
}
