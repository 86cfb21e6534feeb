/*
 * Logs in with a mobile number and password through the shared UserController and, on success,
 * tells the PhoneLoginView to go to the main screen. A failed response shows the server's
 * error_reason as a toast. getCurrentUser reads the user cached in the controller.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.PhoneLoginView;

/**
 * 手机绑定Presenter
 * 处理手机号绑定功能，支持用户绑定手机号码
 * 
 * 主要功能：
 * 1. 绑定手机号与当前账号
 * 2. 处理绑定结果回调
 * 
 * 继承自BasePresenter，实现MVP架构模式
 */
public class PhoneBindPresenter extends BasePresenter {

    private UserController userController;

    private PhoneLoginView view;

    public PhoneBindPresenter(PhoneLoginView view) {
        this.view = view;
        // The field has no initializer, so at this point the controller is always taken from
        // MainController.
        if (userController == null) {
            userController = MainController.getUserController();
        }
    }


    public void login(String mobile, String password) {
        // The country code is fixed at "86". requestDataFinish runs first, so loading ends on
        // every outcome. goToMain runs only when error is 0.
        userController.login(mobile, password, "86", new DataCallback<User>() {

            @Override
            public void dataCallback(User object) {
                onUserResult(object);
            }

            public void onUserResult(User result) {
                view.requestDataFinish();
                if (!checkResponse(result, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (result.getError() != 0) {
                    //操作失败
                    view.showToast(result.getError_reason());
                    return;
                }
                view.goToMain();
            }
        });
    }

    public User getCurrentUser() {
        return userController.getUser();
    }

    @Override
    public BaseView getView() {
        return view;
    }


}
