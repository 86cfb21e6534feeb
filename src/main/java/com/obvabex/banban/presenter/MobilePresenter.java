/*
 * Sends a new mobile number for the current user through the user controller. When the server
 * accepts it, the presenter writes the number into the locally held user and closes the input view
 * with a result. When the server rejects it, the server's reason is shown instead.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.view.InputPhoneView;

public class MobilePresenter extends BasePresenter {

    private UserController userController;
    private InputPhoneView view;

    public MobilePresenter(InputPhoneView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public void updateMobile(final String mobile) {
        userController.updateMobile(mobile, new DataCallback<User>() {
            @Override
            public void dataCallback(User beans) {
                if (checkResponse(beans, true)) {
                    if (beans.getError() == 0) {
                        // The cached user is changed only after the server succeeds, so a failed
                        // request leaves the old number in place.
                        getUser().setMobile(mobile);
                        view.finishWithResult();
                    }else {
                        view.showToast(beans.getError_reason());
                    }
                }
            }
        });
    }

    public User getUser() {
        return userController.getUser();
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
