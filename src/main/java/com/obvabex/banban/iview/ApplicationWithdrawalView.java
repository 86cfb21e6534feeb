package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of ApplicationWithdrawalActivity; ApplicationWithdrawalPresenter (to be written) calls it.
 */
public interface ApplicationWithdrawalView extends BaseView {

    void onWithdrawalSuccess();
}
