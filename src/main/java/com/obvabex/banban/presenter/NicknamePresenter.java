/*
 * Sends a new nickname to the server. Once the response passes checkSuccess, the nickname is
 * stored in BaseRuntimeData and the view is notified.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.presenter.BasePresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.bean.User;
import com.app.iview.BaseView;
import com.obvabex.banban.iview.EditNicknameView;

public class NicknamePresenter extends BasePresenter {

    private EditNicknameView view;
    private UserController controller;

    public NicknamePresenter(EditNicknameView view) {
        this.view = view;
        // A new instance has no controller yet, so it is always fetched from MainController here.
        if (controller == null) {
            controller = MainController.getUserController();
        }
    }

    public void updateNickname(final String nickname){
        controller.updateNickname(nickname, new DataCallback<User>() {
            @Override
            public void dataCallback(User result) {
                if (!checkSuccess(result)) return;
                // The runtime data takes the nickname the caller passed, not a value read from the
                // response.
                BaseRuntimeData.getInstance().setNickname(nickname);
                view.onSaveSuccess();
            }
        });
    }

    public User getUser() {
        return controller.getUser();
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
