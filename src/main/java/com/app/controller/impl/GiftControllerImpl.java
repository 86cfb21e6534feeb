/*
 * Builds the gift endpoint URLs from RuntimeData and passes each request to the shared HTTPCaller,
 * which hands the parsed response to the caller's DataCallback. One lazily created instance serves
 * every caller and keeps no request state. The paging position for the history list lives in the
 * GiftHistoryListP object the caller passes in, so the caller keeps that object between pages.
 */
package com.app.controller.impl;

import com.app.controller.DataCallback;
import com.app.controller.GiftController;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.GiftHistoryListP;
import com.app.model.protocol.GiftListP;
import com.app.model.protocol.bean.Gift;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless singleton for the /api/gifts* requests.
 */
public class GiftControllerImpl implements GiftController {

    private static GiftControllerImpl instance;

    private GiftControllerImpl() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GiftControllerImpl getInstance() {
        if (instance == null) {
            instance = new GiftControllerImpl();
        }
        return instance;
    }

    @Override
    public void loadGifts(DataCallback<GiftListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/gifts");
        HTTPCaller.Instance().get(GiftListP.class, url, dataCallback);
    }

    @Override
    public void sendGift(String userId, String giftId, int num, DataCallback<Gift> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/gifts/send");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("user_id", userId));
        nvps.add(new NameValuePair("gift_id", giftId));
        // The count goes out as a form string by concatenation: num 3 is sent as "3".
        nvps.add(new NameValuePair("num", "" + num));
        // Not cancelable: a second gift sent quickly must not drop the first.
        HTTPCaller.Instance().post(Gift.class, url, nvps, dataCallback, false);
    }

    @Override
    public void loadGiftHistories(GiftHistoryListP page, DataCallback<GiftHistoryListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/gifts/histories");
        // The type is appended as given. The page number comes from the page object itself, which
        // is handed the gifts it already holds. The same GiftHistoryListP is read here and later
        // receives nothing from this method, so the caller decides when to replace it with the new
        // response.
        url = url + "?type=" + page.getType() + "&page=" + page.nextPage(page.getGifts());
        // Not cancelable: the received and sent tabs load at once from the same path.
        HTTPCaller.Instance().get(GiftHistoryListP.class, url, dataCallback, false);
    }
}
