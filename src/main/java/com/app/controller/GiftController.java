package com.app.controller;

import com.app.model.protocol.GiftHistoryListP;
import com.app.model.protocol.GiftListP;
import com.app.model.protocol.bean.Gift;

/**
 * 礼物相关接口
 */
public interface GiftController {

    /**
     * 礼物列表和自己的钻石余额
     */
    void loadGifts(DataCallback<GiftListP> dataCallback);

    /**
     * 送礼物, 返回的 diamond 为剩余钻石
     */
    void sendGift(String userId, String giftId, int num, DataCallback<Gift> dataCallback);

    /**
     * 礼物记录的下一页(page 的 type 为 received 或 sent; 没有 gifts 时取第一页)
     */
    void loadGiftHistories(GiftHistoryListP page, DataCallback<GiftHistoryListP> dataCallback);
}
