/*
 * Drives the follow list screen by overriding the inherited paging hooks: refresh and loadMore
 * hand off to refreshPages and loadNextPage, loadPage sends the page request, and onUsersChanged
 * reports an empty list. Chat and detail taps go straight back to the view. A follow toggle is
 * reported through onFollowChanged, which redraws only that row.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.iview.BaseView;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.iview.FollowView;

/**
 * The users the current user follows (follow type 0), paged.
 */
public class FollowPresenter extends UserPagePresenter {

    private FollowView view;

    public FollowPresenter(FollowView view) {
        this.view = view;
    }

    public void refresh() {
        refreshPages();
    }

    public void loadMore() {
        loadNextPage();
    }

    @Override
    protected void loadPage(DataCallback<UserListP> callback) {
        // Set on each call, just before the form is sent, so every page request carries the type,
        // whether it is the first page or a later one.
        userList.setFollowType(0);
        userController.loadUsers(userList, callback);
    }

    @Override
    protected void onUsersChanged(boolean isRefresh) {
        // The view gets its empty state only from whether users is empty; isRefresh is not used
        // here.
        view.showEmptyView(users.isEmpty());
    }

    /**
     * Follows or unfollows the row's user; the row is redrawn once the server agrees.
     */
    @Override
    public void toggleFollow(int position) {
        super.toggleFollow(position);
    }

    @Override
    protected void onFollowChanged(int position) {
        view.refreshItem(position);
    }

    public void openChat(int position) {
        view.openChat(position);
    }

    public void openUserDetail(int position) {
        view.openUserDetail(position);
    }

    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
