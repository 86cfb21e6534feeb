/*
 * Three privacy switches, each sending "1" for true or "0" for false to a UserController setter.
 * On success, the flag returned by the server is copied into the cached current user, so local
 * state follows the server's reply rather than the requested value. On failure, the cached user is
 * left unchanged and error_reason is shown as a toast. The view gets no callback on success.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.PrivacySettingView;

public class PrivacySettingsPresenter extends BasePresenter {


    private PrivacySettingView view;
    private UserController userController;


    public PrivacySettingsPresenter(PrivacySettingView view) {
        this.view = view;
        if (userController == null) {
            userController = MainController.getUserController();
        }
    }

    public void setHiddenDialogVideo(final boolean isOpen) {
        String hidden_dialog_video = isOpen ? "1" : "0";
        userController.setHiddenDialogVideo(hidden_dialog_video, new DataCallback<User>() {
            @Override
            public void dataCallback(User object) {
                onUserResult(object);
            }

            public void onUserResult(User user) {
                if (!checkResponse(user, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (user.getError() != 0) {
                    //操作失败
                    view.showToast(user.getError_reason());
                    return;
                }
                // Copies the value from the response, not isOpen, so the cached user matches what
                // the server stored.
                getCurrentUser().setHidden_dialog_video(user.isHidden_dialog_video());
            }
        });
    }

    public void setHiddenGift(final boolean isOpen) {
        String hidden_gift = isOpen ? "1" : "0";
        userController.setHiddenGift(hidden_gift, new DataCallback<User>() {
            @Override
            public void dataCallback(User object) {
                onUserResult(object);
            }

            public void onUserResult(User user) {
                if (!checkResponse(user, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (user.getError() != 0) {
                    //操作失败
                    view.showToast(user.getError_reason());
                    return;
                }
                // As above, the cached gift flag follows the server's reply.
                getCurrentUser().setHidden_gift(user.isHidden_gift());

            }
        });
    }

    public void setHiddenRank(final boolean isOpen) {
        String hidden_rank = isOpen ? "1" : "0";
        userController.setHiddenRank(hidden_rank, new DataCallback<User>() {
            @Override
            public void dataCallback(User object) {
                onUserResult(object);
            }

            public void onUserResult(User user) {
                if (!checkResponse(user, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (user.getError() != 0) {
                    //操作失败
                    view.showToast(user.getError_reason());
                    return;
                }
                // As above, the cached rank flag follows the server's reply.
                getCurrentUser().setHidden_rank(user.isHidden_rank());
            }
        });
    }


    public User getCurrentUser() {
        return userController.getUser();
    }


    @Override
    public BaseView getView() {
        return view;
    }

}
