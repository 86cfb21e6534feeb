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
import com.obvabex.banban.iview.RecommendView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended users, paged. `userListForm` is the last page received (the cursor for loadMore,
 * also handed to the video list with the selected index); `users` holds all pages.
 */
public class RecommendPresenter extends BasePresenter {

    private RecommendView view;
    private UserController userController;
    private List<User> users;
    private UserListP userListForm;

    public RecommendPresenter(RecommendView view) {
        this.view = view;
        users = new ArrayList<>();
        userListForm = new UserListP();
        userController = MainController.getUserController();
    }

    public void loadBanners() {
        userController.loadBanners(new DataCallback<BannerListP>() {
            @Override
            public void dataCallback(BannerListP result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    getView().showToast(result.getError_reason());
                    return;
                }
                showBanners(result.getBanners() != null ? result.getBanners() : new ArrayList<Banner>());
            }
        });
    }

    protected void showBanners(List<Banner> bannerList) {
        view.showBanners(bannerList);
    }

    public void refresh() {
        // Null users marks the next answer as a first page: the callback drops the old rows.
        userListForm.setUsers(null);
        loadPage(userListForm, callback);
    }

    public void loadMore() {
        if (userListForm.isLastPaged()) {
            getView().requestDataFinish();
        } else {
            loadPage(userListForm, callback);
        }
    }

    /**
     * The list that is paged: the recommended users here.
     */
    protected void loadPage(UserListP page, DataCallback<UserListP> callback) {
        userController.loadRecommendUsers(page, callback);
    }

    protected void dataChanged(boolean isRefresh) {
        view.dataChanged(isRefresh);
    }

    private DataCallback<UserListP> callback = new DataCallback<UserListP>() {
        @Override
        public void dataCallback(UserListP result) {
            if (!checkResponse(result, true)) return;
            if (result.getError() != 0) {
                getView().showToast(result.getError_reason());
                return;
            }
            boolean isRefresh = userListForm.getUsers() == null;
            if (isRefresh) {
                users.clear();
            }
            userListForm = result;
            if (result.getUsers() != null) {
                users.addAll(result.getUsers());
            }
            dataChanged(isRefresh);
        }
    };

    /**
     * 语音通话: 呼叫成功后打开通话界面
     */
    public void audioCall(String userId) {
        MainController.getDialogController().getVoiceDialog(userId, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    getView().showToast(result.getError_reason());
                    return;
                }
                MainController.getInstance().openVoiceDialog(result);
            }
        });
    }

    public void onItemClick(int position) {
        view.onItemClick(position);
    }

    public void onPrivateMessageClick(int position) {
        view.onChatClick(position);
    }

    public void onCallClick(int position) {
        view.onRecordClick(position);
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

    public UserListP getUserListForm() {
        return userListForm;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
