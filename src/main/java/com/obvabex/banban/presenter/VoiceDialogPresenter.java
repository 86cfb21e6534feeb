/*
 * Sends the user's reply to a voice dialog and reacts to it. After the shared response check,
 * "reject" closes the dialog whatever the result. "accept" starts the call only when the result is
 * non-null with no error, and an accept error shows the reason and closes the dialog. Any other
 * action string does nothing after the request.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DialogController;
import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.BasePresenter;
import com.app.iview.BaseView;
import com.obvabex.banban.view.VoiceDialogView;

public class VoiceDialogPresenter extends BasePresenter {

    private VoiceDialogView view;
    private DialogController dialogController;
    private UserController userController;

    public VoiceDialogPresenter(VoiceDialogView view) {
        this.view = view;
        dialogController = MainController.getDialogController();
        userController = MainController.getUserController();
    }

    public void respondDialog(String dialogId,String action){
        dialogController.replyDialog(dialogId, action, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog result) {
                if (!checkResponse(result,true)) return;
                // The action string decides the branch, not the response, so a reject closes the
                // dialog even when the server reports an error.
                if (action.equals("reject")){
                    view.closeDialog();
                }else if (action.equals("accept")){
                    // A null result ends the callback without feedback and leaves the dialog open.
                    if (result == null) return;
                    if (result.getError() != 0) {
                        view.showToast(result.getError_reason());
                        view.closeDialog();
                        return;
                    }
                    view.startCall();
                }
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
