package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.UserDataView;

/**
 * Profile data tab: asks for a contact detail (mobile, weixin or qq) of the shown user.
 */
public class UserDataPresenter extends BasePresenter {

    private UserDataView view;

    public UserDataPresenter(UserDataView view) {
        this.view = view;
    }

    /**
     * confirm "1" repeats the request after the user agreed to pay for it. The answer goes to the
     * view as it is: it handles the error codes itself (-401 open error_url, -402 confirm).
     */
    public void getUserContact(String userId, String type, String confirm) {
        MainController.getUserController().updateRemark(userId, type, confirm, new DataCallback<User>() {
            @Override
            public void dataCallback(User result) {
                if (!checkResponse(result, true)) return;
                view.onContactResult(result);
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
