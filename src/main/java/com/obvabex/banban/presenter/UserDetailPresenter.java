/*
 * Fetches a user profile for a PersonView and changes the online status. loadUser passes an empty
 * id to getUserInfo and hands a successful result to showUserInfo. updateOnlineStatus sends the
 * status, copies the status returned by the server into the cached current user and then calls
 * refreshView. Failed responses show error_reason as a toast and change nothing.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.UserController;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.PersonView;

public class UserDetailPresenter extends BasePresenter {

    private PersonView view;

    private UserController userController;

    public UserDetailPresenter(PersonView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    //加载单个用户
    public void loadUser() {
        userController.getUserInfo("", new DataCallback<User>() {
            @Override
            public void dataCallback(User object) {
                onUserResult(object);
            }

            public void onUserResult(User userResult) {
                if (!checkResponse(userResult, true)) {

                    return;
                }
                if (userResult.getError() != 0) {
                    //操作失败
                    view.showToast(userResult.getError_reason());
                    return;

                }
                view.showUserInfo(userResult);

            }
        });
    }


    public void updateOnlineStatus(int status) {
        userController.updateOnlineStatus(status, new DataCallback<User>() {
            @Override
            public void dataCallback(User object) {
                onUserResult(object);
            }

            public void onUserResult(User userResult) {
                if (!checkResponse(userResult, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (userResult.getError() != 0) {
                    //操作失败
                    view.showToast(userResult.getError_reason());
                    return;
                }
                // The value comes from the response, so the cached user keeps the status the
                // server accepted, which may differ from the one requested.
                getCurrentUser().setOnline_status(userResult.getOnline_status());
                view.refreshView();

            }
        });
    }


    public boolean isAuthVersion() {
        return BaseRuntimeData.getInstance().isAuthVersion();
    }

    public User getCurrentUser() {
        return userController.getUser();
    }

    @Override
    public BaseView getView() {
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
