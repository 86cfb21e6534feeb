/*
 * Gives a login view the signed-in user, read from the user controller on each call. It sends no
 * requests of its own.
 */
package com.obvabex.banban.presenter;

import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.view.LoginView;

public class UserProfilePresenter extends BasePresenter {

    private UserController userController;
    private LoginView view;

    public UserProfilePresenter(LoginView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public User getUser() {
        return userController.getUser();
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
