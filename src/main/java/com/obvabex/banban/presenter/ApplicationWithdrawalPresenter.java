/*
 * Sends one withdrawal request with the Alipay account, real name and amount through
 * UserController. It tells the view only when the server reports success. No check or rounding is
 * done here, so the amount string goes out as the screen gives it.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.protocol.GeneralResultP;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.ApplicationWithdrawalView;

/**
 * 申请提现到支付宝
 */
public class ApplicationWithdrawalPresenter extends BasePresenter {

    private ApplicationWithdrawalView view;

    public ApplicationWithdrawalPresenter(ApplicationWithdrawalView view) {
        this.view = view;
    }

    /**
     * amount is in yuan, as the user's cny_amount.
     */
    public void applyWithdrawal(String alipayAccount, String realName, String amount) {
        MainController.getUserController().withdraw(alipayAccount, realName, amount, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                // On failure this class makes no view call of its own; whatever checkSuccess does
                // is all that happens.
                if (!checkSuccess(result)) return;
                view.onWithdrawalSuccess();
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
