/*
 * Sends the SMS code through RegisterPresenter's shared sendCode helper, then binds the number
 * with the code the user typed. Only authed_mobile from the reply is copied into the shared
 * current user, and that happens before the view hears of success.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.BindPhoneView;

/**
 * 用短信验证码绑定手机号
 */
public class BindPhonePresenter extends BasePresenter {

    private BindPhoneView view;
    private UserController userController;

    public BindPhonePresenter(BindPhoneView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public void sendVerificationCode(String phone) {
        // Passes this presenter to the shared helper, and the lambda is how the helper reports
        // that the code went out.
        RegisterPresenter.sendCode(this, phone, () -> view.onSendCodeSuccess());
    }

    /**
     * The bound number is copied into the current user, which the calling screens read back.
     */
    public void bindPhone(String code, String phone) {
        // bindMobile takes the phone first, the reverse of this method's parameter order.
        userController.bindMobile(phone, code, new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                if (checkSuccess(user)) {
                    userController.getUser().setAuthed_mobile(user.getAuthed_mobile());
                    view.onBindSuccess(user);
                }
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
