package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.BannerListP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.Banner;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.NewestView;

import java.util.ArrayList;
import java.util.List;

/**
 * Newest users, paged. `userListParam` is the last page received (the cursor for loadMore,
 * also handed to the video list with the selected index); `users` holds all pages.
 */
public class NewestPresenter extends BasePresenter {

    private NewestView view;
    private UserController userController;
    private List<User> users;
    private UserListP userListParam;

    public NewestPresenter(NewestView view) {
        this.view = view;
        users = new ArrayList<>();
        userListParam = new UserListP();
        userController = MainController.getUserController();
    }

    public void loadBanners() {
        userController.loadBanners(new DataCallback<BannerListP>() {
            @Override
            public void dataCallback(BannerListP result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                view.showBanners(result.getBanners() != null ? result.getBanners() : new ArrayList<Banner>());
            }
        });
    }

    public void refresh() {
        // Null users marks the next answer as a first page: the callback drops the old rows.
        userListParam.setUsers(null);
        userController.loadNewestUsers(userListParam, callback);
    }

    public void loadMore() {
        if (userListParam.isLastPaged()) {
            view.requestDataFinish();
        } else {
            userController.loadNewestUsers(userListParam, callback);
        }
    }

    private DataCallback<UserListP> callback = new DataCallback<UserListP>() {
        @Override
        public void dataCallback(UserListP result) {
            if (!checkResponse(result, true)) return;
            if (result.getError() != 0) {
                view.showToast(result.getError_reason());
                return;
            }
            if (userListParam.getUsers() == null) {
                users.clear();
            }
            userListParam = result;
            if (result.getUsers() != null) {
                users.addAll(result.getUsers());
            }
            view.onDataChanged(users.isEmpty());
        }
    };

    /**
     * 语音通话: 呼叫成功后打开通话界面
     */
    public void startVoiceCall(String userId) {
        MainController.getDialogController().getVoiceDialog(userId, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                MainController.getInstance().openVoiceDialog(result);
            }
        });
    }

    public void onItemClick(int position) {
        view.onItemClick(position);
    }

    public void onChatItemClick(int position) {
        view.onChatItemClick(position);
    }

    public void onVoiceClick(int position) {
        view.onVoiceClick(position);
    }

    /**
     * 审核版本隐藏通话入口
     */
    public boolean isCallHidden() {
        return BaseRuntimeData.getInstance().isAuthVersion();
    }

    public User getCurrentUser() {
        return userController.getUser();
    }

    public List<User> getUsers() {
        return users;
    }

    public User getUser(int position) {
        return users.get(position);
    }

    public UserListP getUserListParam() {
        return userListParam;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
