/*
 * Feeds the recommended-users screen. Banners come from their own request, while refresh and
 * loadMore run the inherited paging through the loadPage and onUsersChanged overrides. Subclasses
 * such as NewestPresenter keep this whole flow and swap only the request and the view calls, which
 * is why showBanners and the click methods are separate overridable steps. getUserListForm exposes
 * the inherited page form so the video list can page on from it.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.iview.BaseView;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.BannerListP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.Banner;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.iview.RecommendView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended users, paged; the last page received is also handed to the video list with the
 * selected index.
 */
public class RecommendPresenter extends UserPagePresenter {

    private RecommendView view;

    public RecommendPresenter(RecommendView view) {
        this.view = view;
    }

    public void loadBanners() {
        userController.loadBanners(new DataCallback<BannerListP>() {
            @Override
            public void dataCallback(BannerListP result) {
                // After a failed request the banners already on screen stay as they are.
                if (!checkSuccess(result)) return;
                // A null banner list becomes an empty one, so showBanners, including its
                // overrides, never receives null.
                showBanners(result.getBanners() != null ? result.getBanners() : new ArrayList<Banner>());
            }
        });
    }

    protected void showBanners(List<Banner> bannerList) {
        view.showBanners(bannerList);
    }

    public void refresh() {
        refreshPages();
    }

    public void loadMore() {
        loadNextPage();
    }

    /**
     * The list that is paged: the recommended users here.
     */
    @Override
    protected void loadPage(DataCallback<UserListP> callback) {
        userController.loadRecommendUsers(userList, callback);
    }

    @Override
    protected void onUsersChanged(boolean isRefresh) {
        // isRefresh is passed on so the view can tell a reloaded list from an appended page.
        view.dataChanged(isRefresh);
    }

    /**
     * 语音通话: 呼叫成功后打开通话界面
     */
    public void audioCall(String userId) {
        callUser(userId);
    }

    public void onItemClick(int position) {
        view.onItemClick(position);
    }

    public void onPrivateMessageClick(int position) {
        view.onChatClick(position);
    }

    public void onCallClick(int position) {
        view.onCallClick(position);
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

    public User getUser(int position) {
        return users.get(position);
    }

    public UserListP getUserListForm() {
        return userList;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
