/*
 * Uploads a video for authentication while a progress indicator is shown. On success it copies the
 * returned video_auth state and its text into the current user held by the user controller, then
 * tells the view to reset the video.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.VideoAuthenticationView;

/**
 * 视频认证: uploads the chosen video; the answered state goes into the current user.
 */
public class VideoAuthenticationPresenter extends BasePresenter {

    private VideoAuthenticationView view;
    private UserController userController;

    public VideoAuthenticationPresenter(VideoAuthenticationView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public void submitVideo(String path) {
        view.showProgress(R.string.loading, false, true);
        userController.uploadVideoAuth(path, new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                if (checkSuccess(user)) {
                    // Only these two fields are copied into the controller's current user, so
                    // later reads through getUser see the new state; the rest of the returned User
                    // is dropped.
                    userController.getUser().setVideo_auth(user.getVideo_auth());
                    userController.getUser().setVideo_auth_text(user.getVideo_auth_text());
                    view.resetVideo();
                }
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
