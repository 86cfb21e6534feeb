package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.FollowView;

import java.util.ArrayList;
import java.util.List;

/**
 * The users the current user follows (follow type 0), paged. `userList` is the last page
 * received (cursor for loadMore), `users` holds all pages.
 */
public class FollowPresenter extends BasePresenter {

    private FollowView view;
    private UserController userController;
    private List<User> users;
    private UserListP userList;

    public FollowPresenter(FollowView view) {
        this.view = view;
        users = new ArrayList<>();
        userList = new UserListP();
        userController = MainController.getUserController();
    }

    public void refresh() {
        userList.setUsers(null);
        userList.setFollowType(0);
        userController.loadUsers(userList, callback);
    }

    public void loadMore() {
        if (userList.isLastPaged()) {
            view.requestDataFinish();
        } else {
            userList.setFollowType(0);
            userController.loadUsers(userList, callback);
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
            if (userList.getUsers() == null) {
                users.clear();
            }
            userList = result;
            if (result.getUsers() != null) {
                users.addAll(result.getUsers());
            }
            view.showEmptyView(users.isEmpty());
        }
    };

    /**
     * Follows or unfollows the row's user; the row is redrawn once the server agrees.
     */
    public void toggleFollow(final int position) {
        final User user = getItem(position);
        DataCallback<GeneralResultP> followCallback = new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                user.setFollowing(!user.isFollowing());
                view.refreshItem(position);
            }
        };
        if (user.isFollowing()) {
            userController.unfollowUser(user.getId(), followCallback);
        } else {
            userController.followUser(user.getId(), followCallback);
        }
    }

    public void openChat(int position) {
        view.openChat(position);
    }

    public void openUserDetail(int position) {
        view.openUserDetail(position);
    }

    public List<User> getUsers() {
        return users;
    }

    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
