/*
 * Sends an accept or reject answer for a voice dialog and drives the reply view from the result. A
 * reject closes the view. A successful accept passes the returned dialog to the view, and a failed
 * accept shows the reason and then closes.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.DialogController;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.VoiceDialog;
import com.obvabex.banban.view.VoiceDialogReplyView;

public class VoiceDialogReplyPresenter extends BasePresenter {
    private DialogController dialogController;
    private VoiceDialogReplyView view;

    public VoiceDialogReplyPresenter(VoiceDialogReplyView view) {
        this.view = view;
        dialogController = MainController.getDialogController();
    }

    public void replyDialog(final String dialogId, final String action){
        dialogController.replyDialog(dialogId, action, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog beans) {
                if (checkResponse(beans,true)) {
                    // A reject closes the view once checkResponse passes, whatever the reply's
                    // error code. An action other than "reject" or "accept" changes nothing on the
                    // view.
                    if (action.equals("reject")) {
                        view.closeView();
                        return;
                    }else if(action.equals("accept")) {
                        if(beans == null){
                            return;
                        }
                        if(beans.getError() == 0) {
                            view.acceptSuccess(beans);
                        }else {
                            view.showToast(beans.getError_reason());
                            view.closeView();
                        }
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
