/*
 * Reads the current user from the shared UserController so the screen can show which
 * authentication steps are done, and sends the audit request. On success only the anchor_auth
 * value from the reply is copied into that shared user. Other screens that read it then see the
 * new state without a reload.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.AnchorAuthenticationView;

/**
 * 主播认证: the steps are read from the current user; submitting asks for the audit.
 */
public class AnchorAuthenticationPresenter extends BasePresenter {

    private AnchorAuthenticationView view;
    private UserController userController;

    public AnchorAuthenticationPresenter(AnchorAuthenticationView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public User getUser() {
        return userController.getUser();
    }

    public void submitAudit() {
        userController.submitAnchorAuth(new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                if (checkSuccess(user)) {
                    getUser().setAnchor_auth(user.getAnchor_auth());
                    view.onSubmitAuditSuccess();
                }
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
