/*
 * Loads the current user's followers in a single request with follow type 1 and keeps them in a
 * list that the adapter reads. loadUsers is the hook a subclass overrides to ask for a different
 * list while reusing the same callback. Each successful answer replaces the whole list, with no
 * paging.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.WhoFollowMyView;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who follow the current user (follow type 1). WhoLookDataSource asks for the visitors
 * instead.
 */
public class WhoFollowMyPresenter extends BasePresenter {

    private WhoFollowMyView view;
    protected UserController userController;
    /**
     * One list for the object's lifetime, handed out by getUsers and refilled in place.
     */
    private List<User> users;

    public WhoFollowMyPresenter(WhoFollowMyView view) {
        this.view = view;
        users = new ArrayList<>();
        userController = MainController.getUserController();
    }

    public void loadData() {
        loadUsers(new DataCallback<UserListP>() {
            @Override
            public void dataCallback(UserListP result) {
                if (!checkSuccess(result)) return;
                // Replaced rather than appended on each success; a failed answer keeps the old
                // list.
                users.clear();
                if (result.getUsers() != null) {
                    users.addAll(result.getUsers());
                }
                // Always passes true, since every answer is a complete list.
                view.refreshAdapter(true);
            }
        });
    }

    protected void loadUsers(DataCallback<UserListP> callback) {
        UserListP userList = new UserListP();
        // A fresh UserListP on every call, so no cursor carries over from an earlier load.
        userList.setFollowType(1);
        userController.loadUsers(userList, callback);
    }

    /**
     * A tapped user; the screen opens the profile for VIP users only.
     */
    public void selectUser(int position) {
        view.openUserDetail(position);
    }

    /**
     * The current user.
     */
    public User getUser() {
        return userController.getUser();
    }

    /**
     * Returns the same controller user as getUser.
     */
    public User getCurrentUser() {
        return userController.getUser();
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
