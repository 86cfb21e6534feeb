package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.SearchUserView;

import java.util.ArrayList;
import java.util.List;

/**
 * Users found by a keyword, paged. `userList` is the last page received (cursor for loadMore),
 * `users` holds all pages of the current keyword.
 */
public class SearchUserPresenter extends BasePresenter {

    private SearchUserView view;
    private UserController userController;
    private List<User> users;
    private UserListP userList;
    private String keyword = "";

    public SearchUserPresenter(SearchUserView view) {
        this.view = view;
        users = new ArrayList<>();
        userList = new UserListP();
        userController = MainController.getUserController();
    }

    /**
     * First page for the keyword.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        userList.setUsers(null);
        userController.searchUsers(keyword, userList, callback);
    }

    public void loadMore() {
        if (userList.isLastPaged()) {
            view.requestDataFinish();
        } else {
            userController.searchUsers(keyword, userList, callback);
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
            view.updateEmptyState(users.isEmpty());
        }
    };

    /**
     * The row's button follows, or unfollows a user already followed.
     */
    public void follow(final int position) {
        final User user = getUser(position);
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

    public void onItemClick(int position) {
        view.onItemClick(position);
    }

    public void onFollowClick(int position) {
        view.onFollowClick(position);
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

    @Override
    public BaseView getView() {
        return view;
    }
}
