/*
 * Loads the current user's details from the server through the user controller and passes them to
 * a user-info view for display. The controller is looked up once, in the constructor, and reused
 * for every later load.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.iview.UserInfoView;

public class UserInfoPresenter extends BasePresenter {

    private UserController userController;
    private UserInfoView view;

    public UserInfoPresenter(UserInfoView view) {
        this.view = view;
        // In a new object this field is still null here, so the controller is fetched from
        // MainController on every construction.
        if (userController == null) {
            userController = MainController.getUserController();
        }
    }

    /**
     * Shows the server's user on success and the error reason as a toast otherwise. Nothing is
     * shown when checkResponse rejects the response.
     */
    public void loadUser() {
        userController.loadUser(new DataCallback<User>() {
            @Override
            public void dataCallback(User beans) {
                if (checkResponse(beans, true)) {
                    if (beans.getError() == 0) {
                        view.showUser(beans);
                    }else {
                        view.showToast(beans.getError_reason());
                    }
                }
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
