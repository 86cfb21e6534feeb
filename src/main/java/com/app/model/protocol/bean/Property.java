/*
 * Carries the user's workbench prices and switches as plain ints, each read and written through
 * its own getter and setter. It inherits from BaseProtocol the error code and reason that
 * BasePresenter.checkSuccess inspects.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * Workbench settings of the user: the call price per minute and the chat price in diamonds, and
 * switches that are 1 on, 0 off, -1 not offered to this user.
 */
public class Property extends BaseProtocol {
    /**
     * Prices are whole diamonds, since an int cannot hold a fractional amount.
     */
    private int dialog_price_diamond_per_minute;
    private int chat_price_diamond;
    /**
     * The switches use the tri-state from the class comment, so a check such as == 1 treats both 0
     * and -1 as off. A switch that was never set reads 0, the off state.
     */
    private int only_vip_chat;
    private int receive_online_notify;
    private int chat_assistant;

    public int getDialog_price_diamond_per_minute() {
        return dialog_price_diamond_per_minute;
    }

    public void setDialog_price_diamond_per_minute(int dialog_price_diamond_per_minute) {
        this.dialog_price_diamond_per_minute = dialog_price_diamond_per_minute;
    }

    public int getChat_price_diamond() {
        return chat_price_diamond;
    }

    public void setChat_price_diamond(int chat_price_diamond) {
        this.chat_price_diamond = chat_price_diamond;
    }

    public int getOnly_vip_chat() {
        return only_vip_chat;
    }

    public void setOnly_vip_chat(int only_vip_chat) {
        this.only_vip_chat = only_vip_chat;
    }

    public int getReceive_online_notify() {
        return receive_online_notify;
    }

    public void setReceive_online_notify(int receive_online_notify) {
        this.receive_online_notify = receive_online_notify;
    }

    public int getChat_assistant() {
        return chat_assistant;
    }

    public void setChat_assistant(int chat_assistant) {
        this.chat_assistant = chat_assistant;
    }
}
