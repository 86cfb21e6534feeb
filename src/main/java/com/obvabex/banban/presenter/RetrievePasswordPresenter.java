/*
 * Password reset by SMS. The code request goes through RegisterPresenter.sendCode, which is shared
 * with registration, and resetPassword then sends the phone, code and new password together. The
 * view hears only of success, through onCodeSent and onResetSuccess.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.GeneralResultP;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.RetrievePasswordView;

/**
 * 找回密码: 发送验证码, 用验证码重设密码
 */
public class RetrievePasswordPresenter extends BasePresenter {

    private RetrievePasswordView view;
    private UserController userController;

    public RetrievePasswordPresenter(RetrievePasswordView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public void sendVerificationCode(String phone) {
        RegisterPresenter.sendCode(this, phone, () -> view.onCodeSent());
    }

    public void resetPassword(String phone, String code, String password) {
        userController.resetPassword(phone, code, password, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                // onResetSuccess is reached only when checkSuccess passes; a failed reset calls no
                // method of the view here.
                if (checkSuccess(result)) {
                    view.onResetSuccess();
                }
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
