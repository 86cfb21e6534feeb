package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of WithdrawalHistoryActivity; WithdrawDataSource calls it.
 */
public interface WithdrawalHistoryView extends BaseView {

    void updateAmount(boolean isload, String amount);
}
