package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A user list asked for page by page. `userList` is the last page received (cursor for the next
 * one), `users` holds all pages; null users on the cursor make the next answer a first page.
 */
abstract class UserPagePresenter extends BasePresenter {

    protected UserController userController = MainController.getUserController();
    protected List<User> users = new ArrayList<>();
    protected UserListP userList = new UserListP();

    /**
     * Asks the server for the page after userList.
     */
    protected abstract void loadPage(DataCallback<UserListP> callback);

    /**
     * Tells the view that users changed; isRefresh when they are a first page.
     */
    protected abstract void onUsersChanged(boolean isRefresh);

    protected void refreshPages() {
        userList.setUsers(null);
        loadPage(callback);
    }

    protected void loadNextPage() {
        if (userList.isLastPaged()) {
            getView().requestDataFinish();
        } else {
            loadPage(callback);
        }
    }

    private DataCallback<UserListP> callback = new DataCallback<UserListP>() {
        @Override
        public void dataCallback(UserListP result) {
            if (!checkSuccess(result)) return;
            boolean isRefresh = userList.getUsers() == null;
            if (isRefresh) {
                users.clear();
            }
            userList = result;
            if (result.getUsers() != null) {
                users.addAll(result.getUsers());
            }
            onUsersChanged(isRefresh);
        }
    };

    /**
     * Follows or unfollows the user at position; once the server agrees, the flag flips and
     * onFollowChanged redraws the row.
     */
    protected void toggleFollow(final int position) {
        final User user = users.get(position);
        DataCallback<GeneralResultP> followCallback = new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkSuccess(result)) return;
                user.setFollowing(!user.isFollowing());
                onFollowChanged(position);
            }
        };
        if (user.isFollowing()) {
            userController.unfollowUser(user.getId(), followCallback);
        } else {
            userController.followUser(user.getId(), followCallback);
        }
    }

    protected void onFollowChanged(int position) {
    }

    public List<User> getUsers() {
        return users;
    }
}
