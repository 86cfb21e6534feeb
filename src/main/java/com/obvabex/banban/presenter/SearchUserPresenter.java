/*
 * Keyword search over users with the inherited paging. search stores the keyword and restarts
 * paging, loadMore asks for the next page, and loadPage sends the stored keyword with the page
 * form. A page loaded before any search therefore asks with the empty string. Follow clicks go to
 * the view first; follow then toggles through the inherited toggleFollow, and onFollowChanged
 * redraws that row.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.iview.BaseView;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.iview.SearchUserView;

/**
 * Users found by a keyword, paged; `users` holds all pages of the current keyword.
 */
public class SearchUserPresenter extends UserPagePresenter {

    private SearchUserView view;
    private String keyword = "";

    public SearchUserPresenter(SearchUserView view) {
        this.view = view;
    }

    /**
     * First page for the keyword.
     */
    public void search(String keyword) {
        // Stored first, so every page request made from here on uses the new keyword.
        this.keyword = keyword;
        refreshPages();
    }

    public void loadMore() {
        loadNextPage();
    }

    @Override
    protected void loadPage(DataCallback<UserListP> callback) {
        // The keyword is read from the field at request time, not passed in, so later pages keep
        // the keyword of the last search.
        userController.searchUsers(keyword, userList, callback);
    }

    @Override
    protected void onUsersChanged(boolean isRefresh) {
        view.updateEmptyState(users.isEmpty());
    }

    /**
     * The row's button follows, or unfollows a user already followed.
     */
    public void follow(int position) {
        toggleFollow(position);
    }

    @Override
    protected void onFollowChanged(int position) {
        view.refreshItem(position);
    }

    public void onItemClick(int position) {
        view.onItemClick(position);
    }

    public void onFollowClick(int position) {
        view.onFollowClick(position);
    }

    public User getCurrentUser() {
        return userController.getUser();
    }

    public User getUser(int position) {
        return users.get(position);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
