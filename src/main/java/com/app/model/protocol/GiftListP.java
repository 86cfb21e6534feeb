package com.app.model.protocol;

import com.app.model.protocol.bean.Gift;

import java.util.List;

/**
 * The gifts that can be sent and the user's diamond balance.
 */
public class GiftListP extends BaseProtocol {
    private List<Gift> gifts;
    private long diamond;

    public List<Gift> getGifts() {
        return gifts;
    }

    public void setGifts(List<Gift> gifts) {
        this.gifts = gifts;
    }

    public long getDiamond() {
        return diamond;
    }

    public void setDiamond(long diamond) {
        this.diamond = diamond;
    }
}
