/*
 * Fills UserPagePresenter's paging hooks for the blacklist: loadPage asks UserController for
 * blocked users, and onUsersChanged redraws the list. The public refresh and load-more methods
 * only start the base class's paging. Removing someone unblocks them on the server first and takes
 * the row out of the shared users list only after success.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.iview.BaseView;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.iview.BlacklistView;

/**
 * The current user's blacklist, paged.
 */
public class BlacklistDataSource extends UserPagePresenter {

    private BlacklistView view;

    public BlacklistDataSource(BlacklistView view) {
        this.view = view;
    }

    public void refreshBlacklist() {
        refreshPages();
    }

    public void loadMoreBlacklist() {
        loadNextPage();
    }

    @Override
    protected void loadPage(DataCallback<UserListP> callback) {
        userController.loadBlacks(userList, callback);
    }

    @Override
    protected void onUsersChanged(boolean isRefresh) {
        view.onDataLoaded(true);
    }

    /**
     * 移出黑名单: the row goes once the server agrees.
     */
    public void relieveUser(int position) {
        // The User object is captured before the request, so the reply removes that user even if
        // positions have shifted meanwhile.
        final User user = getUser(position);
        userController.unblackUser(user.getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkSuccess(result)) return;
                users.remove(user);
                view.onDataLoaded(true);
            }
        });
    }

    public User getUser(int position) {
        return users.get(position);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
