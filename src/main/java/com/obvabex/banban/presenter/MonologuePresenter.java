/*
 * Saves the user's monologue text. Once the server accepts it, the text is mirrored into
 * BaseRuntimeData and the view is told the save succeeded.
 */
package com.obvabex.banban.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.presenter.BasePresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.bean.User;
import com.app.iview.BaseView;
import com.obvabex.banban.iview.EditMonologueView;

public class MonologuePresenter extends BasePresenter {

    private EditMonologueView view;
    private UserController controller;

    public MonologuePresenter(EditMonologueView view) {
        this.view = view;
        // In a new instance controller is still null, so this branch always assigns it.
        if (controller == null){
            controller = MainController.getUserController();
        }
    }

    public void updateMonologue(final String monologue){
        // A null or empty monologue is sent as "", so the request never carries null.
        controller.updateMonologue(TextUtils.isEmpty(monologue) ? "" : monologue, new DataCallback<User>() {
            @Override
            public void dataCallback(User result) {
                if (!checkResponse(result,true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                // Stores the argument as the caller passed it, so a null argument stores null
                // while the server received "".
                BaseRuntimeData.getInstance().setMonologue(monologue);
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
