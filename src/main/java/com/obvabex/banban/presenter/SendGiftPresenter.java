package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.GiftController;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.protocol.GiftHistoryListP;
import com.app.model.protocol.bean.Gift;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.SendGiftView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the gifts the current user sent. giftPage holds the last server page and is passed
 * back as the paging cursor; gifts accumulates every page shown.
 */
public class SendGiftPresenter extends BasePresenter {

    private SendGiftView view;
    private GiftController controller;
    private GiftHistoryListP giftPage;
    private List<Gift> gifts;

    /**
     * Null gifts on giftPage, set only by refresh, marks a first page: only then is the list
     * cleared before the new gifts are appended.
     */
    private DataCallback<GiftHistoryListP> callback = new DataCallback<GiftHistoryListP>() {
        @Override
        public void dataCallback(GiftHistoryListP result) {
            view.requestDataFinish();
            if (!checkResponse(result, true)) return;
            if (result.getError() != 0) {
                view.showToast(result.getError_reason());
                return;
            }
            if (giftPage.getGifts() == null) {
                gifts.clear();
            }
            giftPage = result;
            giftPage.setType("sent");
            if (result.getGifts() != null) {
                gifts.addAll(result.getGifts());
            }
            view.updateEmptyState(gifts.isEmpty());
        }
    };

    public SendGiftPresenter(SendGiftView view) {
        this.view = view;
        controller = MainController.getGiftController();
        giftPage = new GiftHistoryListP();
        giftPage.setType("sent");
        gifts = new ArrayList<>();
    }

    public void refresh() {
        giftPage.setGifts(null);
        controller.loadGiftHistories(giftPage, callback);
    }

    public void loadMore() {
        // At the last page no request is sent, but requestDataFinish still stops the indicator.
        if (giftPage.isLastPaged()) {
            view.showToast(R.string.last_page);
            view.requestDataFinish();
        } else {
            controller.loadGiftHistories(giftPage, callback);
        }
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    public Gift getGift(int position) {
        return gifts.get(position);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
