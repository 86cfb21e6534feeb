/*
 * Response bean that adds two string fields, a receiver count and a tip text, to what BaseProtocol
 * already carries; both are null until set.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

public class Batch extends BaseProtocol {

    private String receiver_num;
    private String tip;

    public String getReceiver_num() {
        return receiver_num;
    }

    public void setReceiver_num(String receiver_num) {
        this.receiver_num = receiver_num;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
