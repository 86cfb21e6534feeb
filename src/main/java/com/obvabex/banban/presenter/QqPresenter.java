/*
 * Sends a new QQ number for the current user through the user controller. When the server accepts
 * it, the presenter writes it into the locally held user and closes the input view with a result.
 * When the server rejects it, the server's reason is shown as a toast.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.view.InputQqView;

public class QqPresenter extends BasePresenter {

    private UserController userController;
    private InputQqView view;

    public QqPresenter(InputQqView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public void updateQq(final String qq) {
        userController.updateQq(qq, new DataCallback<User>() {
            @Override
            public void dataCallback(User beans) {
                if (checkResponse(beans, true)) {
                    if (beans.getError() == 0) {
                        // The cached user is changed only after success, so a failed request keeps
                        // the previous value.
                        getUser().setQq(qq);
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
