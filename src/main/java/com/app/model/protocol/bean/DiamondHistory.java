/*
 * Holds one diamond income entry as plain fields with getters and setters and no checks or logic;
 * every value is stored and returned exactly as given.
 */
package com.app.model.protocol.bean;

/**
 * One diamond income entry. operate_type says where it came from ("receive_gift", "chat",
 * "dialog", "view_contact"); contact_type is "qq" or "weixin" for "view_contact". status is the
 * withdrawal state of the income and status_text its label.
 */
public class DiamondHistory {
    /**
     * diamond is a string, so the amount is kept as sent; summing entries means parsing each one,
     * and a null or non-numeric value fails at that point.
     */
    private String diamond;
    private String gift_name;
    private int num;
    private String sender_nickname;
    private String operate_type;
    private String contact_type;
    /**
     * status defaults to 0 when never set, so an entry with no status looks the same as one with
     * status 0; status_text carries the label to show.
     */
    private int status;
    private String status_text;
    /**
     * created_at is a long and stays 0 when the server sends none.
     */
    private long created_at;

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getSender_nickname() {
        return sender_nickname;
    }

    public void setSender_nickname(String sender_nickname) {
        this.sender_nickname = sender_nickname;
    }

    public String getOperate_type() {
        return operate_type;
    }

    public void setOperate_type(String operate_type) {
        this.operate_type = operate_type;
    }

    public String getContact_type() {
        return contact_type;
    }

    public void setContact_type(String contact_type) {
        this.contact_type = contact_type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }
}
