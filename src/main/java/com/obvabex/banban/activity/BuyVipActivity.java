/*
 * Inflates the VIP purchase layout and gives the base activity a lazily created BuyVipPresenter.
 * No click handlers or views are wired up in this class, so anything on the layout works only
 * through the layout or the base class.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.BuyVipView;
import com.obvabex.banban.presenter.BuyVipPresenter;

/**
 * 购买VIP界面
 */
public class BuyVipActivity extends SimpleCoreActivity implements BuyVipView{

    private BuyVipPresenter buyVipPresenter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_buy_vip);
        super.onCreateContent(savedInstanceState);

    }

    @Override
    protected void addViewAction() {

    }

    @Override
    protected Presenter getPresenter() {
        if (buyVipPresenter == null) {
            buyVipPresenter = new BuyVipPresenter(this);
        }
        return buyVipPresenter;
    }
}
