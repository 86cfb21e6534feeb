/*
 * Phone registration in two requests: sendVerificationCode asks for an SMS code, and register
 * submits the phone, code and password. sendCode is static and package-level so other phone
 * screens can reuse it. It takes the calling presenter so that the result is checked by that
 * presenter's checkSuccess rather than this one's.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.RegisterView;

/**
 * 手机号注册: 发送验证码, 注册(成功后已登录)
 */
public class RegisterPresenter extends BasePresenter {

    private RegisterView view;
    private UserController userController;

    public RegisterPresenter(RegisterView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public void sendVerificationCode(String phone) {
        // onCodeSent is reached only after the server accepted the request; a failed send never
        // calls it.
        sendCode(this, phone, () -> view.onCodeSent());
    }

    /**
     * Sends the SMS code, also for RetrievePasswordPresenter and BindPhonePresenter: onSent runs
     * when the server took it, otherwise its reason is shown.
     */
    static void sendCode(BasePresenter presenter, String phone, Runnable onSent) {
        // The controller is fetched from MainController because a static method cannot reach the
        // userController field.
        MainController.getUserController().sendAuthCode(phone, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (presenter.checkSuccess(result)) {
                    onSent.run();
                }
            }
        });
    }

    public void register(String phone, String code, String password) {
        userController.register(phone, code, password, new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                // The user returned by the server is passed to the view unchanged.
                if (checkSuccess(user)) {
                    view.onRegisterSuccess(user);
                }
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
