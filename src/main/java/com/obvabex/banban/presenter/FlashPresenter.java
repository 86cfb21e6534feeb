/*
 * Loads data for the flash talk screen through the dialog controller. loadFlash shows the current
 * user count, and loadVoiceDialog hands an incoming voice dialog to the view. Both callbacks stop
 * after the shared response check and show the error reason as a toast on a non-zero error.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DialogController;
import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.Flash;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.iview.BaseView;
import com.obvabex.banban.view.FlashTalkView;

public class FlashPresenter extends BasePresenter {

    private FlashTalkView view;
    private DialogController controller;

    public FlashPresenter(FlashTalkView view) {
        this.view = view;
        controller = MainController.getDialogController();
    }

    public void loadFlash() {
        controller.loadFlash(new DataCallback<Flash>() {
            @Override
            public void dataCallback(Flash result) {
                if (!checkResponse(result,true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                // Reached only after both checks pass, and the count goes to the view unchanged.
                view.showNumber(result.getCurrent_user_num());
            }
        });
    }

    public void loadVoiceDialog() {
        controller.loadVoiceDialog(new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog result) {
                if (!checkResponse(result,true)) return;
                // This branch reads getError_code, whereas loadFlash reads getError; the two
                // response types expose their error through different getters.
                if (result.getError_code() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                view.showIncomingDialog(result);
            }
        });
    }


    @Override
    public BaseView getView() {
        return view;
    }
}
