package com.obvabex.banban.presenter;

import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.BuyVipView;

/**
 * Presenter of the buy-VIP screen, which has no actions of its own (VIP is bought on the web page).
 */
public class BuyVipPresenter extends BasePresenter {

    private BuyVipView view;

    public BuyVipPresenter(BuyVipView view) {
        this.view = view;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
