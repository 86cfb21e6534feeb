package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.iview.BaseView;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.Banner;
import com.obvabex.banban.iview.NewestView;

import java.util.List;

/**
 * Newest users, paged and shown like the recommended ones (banners, rows, chat and call), for
 * NewestFragment under its own names.
 */
public class NewestPresenter extends RecommendPresenter {

    private NewestView view;

    public NewestPresenter(NewestView view) {
        super(null);
        this.view = view;
    }

    @Override
    protected void loadPage(DataCallback<UserListP> callback) {
        userController.loadNewestUsers(userList, callback);
    }

    @Override
    protected void showBanners(List<Banner> bannerList) {
        view.showBanners(bannerList);
    }

    @Override
    protected void onUsersChanged(boolean isRefresh) {
        view.onDataChanged(getUsers().isEmpty());
    }

    public void startVoiceCall(String userId) {
        audioCall(userId);
    }

    @Override
    public void onItemClick(int position) {
        view.onItemClick(position);
    }

    @Override
    public void onPrivateMessageClick(int position) {
        view.onChatItemClick(position);
    }

    @Override
    public void onCallClick(int position) {
        view.onVoiceClick(position);
    }

    /**
     * The last page, marked so the video list pages on through the newest users.
     */
    public UserListP getUserListParam() {
        getUserListForm().setNewest(true);
        return getUserListForm();
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
