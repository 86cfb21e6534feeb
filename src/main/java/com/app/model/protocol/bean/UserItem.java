/*
 * One user balance, with BaseProtocol's error fields inherited. The type string decides which
 * value field means anything, and isDiamond is the only type check offered.
 */
package com.app.model.protocol.bean;

import android.text.TextUtils;

import com.app.model.protocol.BaseProtocol;

/**
 * A balance of the user. type "DIAMOND" carries amount, type "VIP" the days left in day;
 * charge_url is the page where it is topped up.
 */
public class UserItem extends BaseProtocol {
    private String type;
    private String name;
    private String icon_url;
    /**
     * amount is a string, so any arithmetic on it needs parsing first.
     */
    private String amount;
    /**
     * An unset day reads 0, which looks the same as having no VIP days left.
     */
    private int day;
    private String charge_url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getCharge_url() {
        return charge_url;
    }

    public void setCharge_url(String charge_url) {
        this.charge_url = charge_url;
    }

    public boolean isDiamond() {
        // TextUtils.equals is null-safe, so a missing type gives false instead of throwing. The
        // match is case-sensitive: "diamond" is not a diamond item.
        return TextUtils.equals("DIAMOND", type);
    }
}
