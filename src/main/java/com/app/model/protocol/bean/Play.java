package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * Reply to counting a play of a post: the new play count.
 */
public class Play extends BaseProtocol {
    private String play_num;

    public String getPlay_num() {
        return play_num;
    }

    public void setPlay_num(String play_num) {
        this.play_num = play_num;
    }
}
