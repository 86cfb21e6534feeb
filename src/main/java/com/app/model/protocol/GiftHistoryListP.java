package com.app.model.protocol;

import com.app.model.protocol.bean.Gift;

import java.util.List;

/**
 * One page of gift records, received or sent (type "received" / "sent" is sent with the request).
 */
public class GiftHistoryListP extends BaseListProtocol {
    private String type;
    private List<Gift> gifts;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    public void setGifts(List<Gift> gifts) {
        this.gifts = gifts;
    }
}
