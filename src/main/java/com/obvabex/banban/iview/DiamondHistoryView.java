package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of IncomeHistoryActivity; DiamondHistoryPresenter calls it.
 */
public interface DiamondHistoryView extends BaseView {

    void showIncome(boolean isRefresh, String totalIncome);
}
