package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of BuyVipActivity; BuyVipPresenter calls it.
 */
public interface BuyVipView extends BaseView {
}
