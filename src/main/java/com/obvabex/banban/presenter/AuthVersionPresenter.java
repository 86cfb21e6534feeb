/*
 * Gives a home view the signed-in user, read through the user controller that the constructor
 * fetches once, and a runtime flag that is read from the BaseRuntimeData singleton on each call.
 * It makes no network requests.
 */
package com.obvabex.banban.presenter;

import com.app.controller.UserController;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.iview.HomeView;

public class AuthVersionPresenter extends BasePresenter {

    private UserController userController;
    private HomeView view;

    public AuthVersionPresenter(HomeView view) {
        this.view = view;
        this.userController = MainController.getUserController();
    }

    public User getUser() {
        return userController.getUser();
    }

    public boolean isAuthVersion() {
        return BaseRuntimeData.getInstance().isAuthVersion();
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
