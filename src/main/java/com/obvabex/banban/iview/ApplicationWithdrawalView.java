package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of ApplicationWithdrawalActivity; ApplicationWithdrawalPresenter calls it.
 */
public interface ApplicationWithdrawalView extends BaseView {

    void onWithdrawalSuccess();
}
