package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.iview.WhoLookMyView;

/**
 * The users who viewed the current user's profile, latest visit first; a tap on one is handled as
 * in WhoFollowMyPresenter.
 */
public class WhoLookDataSource extends WhoFollowMyPresenter {

    public WhoLookDataSource(WhoLookMyView view) {
        super(view);
    }

    @Override
    protected void loadUsers(DataCallback<UserListP> callback) {
        userController.loadVisitors(new UserListP(), callback);
    }

    public User getUser(int position) {
        return getItem(position);
    }
}
