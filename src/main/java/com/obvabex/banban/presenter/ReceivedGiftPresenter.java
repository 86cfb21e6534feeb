package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.GiftController;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.protocol.GiftHistoryListP;
import com.app.model.protocol.bean.Gift;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.ReceivedGiftView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the gifts the current user received (SendGiftPresenter: sent). giftPage holds the last
 * server page and is passed back as the paging cursor; gifts accumulates every page shown.
 */
public class ReceivedGiftPresenter extends BasePresenter {

    private BaseView view;
    private String type;
    private GiftController controller;
    private GiftHistoryListP giftPage;
    private List<Gift> gifts;

    /**
     * Null gifts on giftPage, set only by firstPage, marks a first page: only then is the list
     * cleared before the new gifts are appended.
     */
    private DataCallback<GiftHistoryListP> callback = new DataCallback<GiftHistoryListP>() {
        @Override
        public void dataCallback(GiftHistoryListP result) {
            view.requestDataFinish();
            if (!checkSuccess(result)) return;
            if (giftPage.getGifts() == null) {
                gifts.clear();
            }
            giftPage = result;
            giftPage.setType(type);
            if (result.getGifts() != null) {
                gifts.addAll(result.getGifts());
            }
            onListChanged(gifts.isEmpty());
        }
    };

    public ReceivedGiftPresenter(ReceivedGiftView view) {
        this(view, "received");
    }

    protected ReceivedGiftPresenter(BaseView view, String type) {
        this.view = view;
        this.type = type;
        controller = MainController.getGiftController();
        giftPage = new GiftHistoryListP();
        giftPage.setType(type);
        gifts = new ArrayList<>();
    }

    public void firstPage() {
        giftPage.setGifts(null);
        controller.loadGiftHistories(giftPage, callback);
    }

    public void nextPage() {
        // At the last page no request is sent, but requestDataFinish still stops the indicator.
        if (giftPage.isLastPaged()) {
            view.showToast(R.string.last_page);
            view.requestDataFinish();
        } else {
            controller.loadGiftHistories(giftPage, callback);
        }
    }

    /**
     * Tells the view whether the list is empty; SendGiftView names this updateEmptyState.
     */
    protected void onListChanged(boolean noData) {
        ((ReceivedGiftView) view).onListChanged(noData);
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
