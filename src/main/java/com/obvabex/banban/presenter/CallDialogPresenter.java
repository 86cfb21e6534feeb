package com.obvabex.banban.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.DialogController;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.Close;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.CallDialogView;

/**
 * Presenter of the call screen (VoiceChatDialog and CallDialogFragment): answers, refuses and
 * ends one call and remembers whether it was connected.
 */
public class CallDialogPresenter extends BasePresenter {

    private CallDialogView view;
    private DialogController dialogController;
    private UserController userController;
    /**
     * Set by the screen once the call shows its connected state; a call ended after that goes on
     * to the evaluation.
     */
    private boolean callConnected = false;
    private String peerId;
    private User peerUser;

    public CallDialogPresenter(CallDialogView view) {
        this.view = view;
        dialogController = MainController.getDialogController();
        userController = MainController.getUserController();
    }

    /**
     * Loads the other party of the call; its id is the receiver of gifts sent during the call.
     */
    public void loadUserInfo(String userId) {
        peerId = userId;
        userController.getUserInfo(userId, new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                if (!checkResponse(user, false)) return;
                if (user.getError() == 0) {
                    peerUser = user;
                }
            }
        });
    }

    /**
     * action is "accept" or "reject". An accepted call comes back with its channel and token; a
     * refusal, or a failed answer, ends the screen.
     */
    public void updateCallAction(String id, final String action) {
        dialogController.replyDialog(id, action, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    view.onCallEnded();
                    return;
                }
                if (TextUtils.equals(action, "accept")) {
                    view.onCallUpdated(result);
                } else {
                    view.onCallEnded();
                }
            }
        });
    }

    /**
     * 挂断: a connected call is shown as closed (then evaluated), any other is just ended.
     */
    public void hangUp(String id) {
        dialogController.closeDialog(id, new DataCallback<Close>() {
            @Override
            public void dataCallback(Close result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                }
                if (callConnected) {
                    view.onCallClosed();
                } else {
                    view.onCallEnded();
                }
            }
        });
    }

    /**
     * Closes a call whose screen went away before it was connected. The screen is gone, so the
     * result is not shown.
     */
    public void releaseCall(String id) {
        dialogController.closeDialog(id, new DataCallback<Close>() {
            @Override
            public void dataCallback(Close result) {
            }
        });
    }

    public void setCallConnected(boolean callConnected) {
        this.callConnected = callConnected;
    }

    public boolean canEvaluate() {
        return callConnected;
    }

    public String getGiftReceiver() {
        return peerUser != null ? peerUser.getId() : peerId;
    }

    public User getCurrentUser() {
        return userController.getUser();
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
