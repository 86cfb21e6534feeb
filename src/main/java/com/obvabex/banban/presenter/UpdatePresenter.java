/*
 * Asks the update controller whether a newer app build exists and shows a red dot on the about
 * view when one does. Server errors are shown as toasts.
 */
package com.obvabex.banban.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UpdateController;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.UpdateP;
import com.obvabex.banban.iview.AboutMeView;

public class UpdatePresenter extends BasePresenter {

    private UpdateController controller;
    private AboutMeView view;

    public UpdatePresenter(AboutMeView view) {
        this.view = view;
        controller = MainController.getUpdateController();
    }

    public void checkUpdate() {
        controller.checkUpdate(new DataCallback<UpdateP>() {
            @Override
            public void dataCallback(UpdateP beans) {
                if (checkResponse(beans, true)) {
                    if (beans.getError() == 0) {
                        // A non-empty file_url in the reply is read as the sign that an update is
                        // available. A null or empty value hides the dot.
                        view.setRedPointVisible(!TextUtils.isEmpty(beans.file_url));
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
