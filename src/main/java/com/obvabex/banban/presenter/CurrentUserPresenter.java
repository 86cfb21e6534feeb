/*
 * Gives a RadarScannerView access to the signed-in user held by the shared UserController and
 * sends no requests of its own.
 */
package com.obvabex.banban.presenter;

import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.RadarScannerView;

public class CurrentUserPresenter extends BasePresenter {

    private RadarScannerView view;
    private UserController userController;

    public CurrentUserPresenter(RadarScannerView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public User getCurrentUser() {
        return userController.getUser();
    }


    @Override
    public BaseView getView() {
        return view;
    }
}
