package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.BlacklistView;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's blacklist, paged. `userList` is the last page received (cursor for
 * loadMoreBlacklist), `users` holds all pages.
 */
public class BlacklistDataSource extends BasePresenter {

    private BlacklistView view;
    private UserController userController;
    private List<User> users;
    private UserListP userList;

    public BlacklistDataSource(BlacklistView view) {
        this.view = view;
        users = new ArrayList<>();
        userList = new UserListP();
        userController = MainController.getUserController();
    }

    public void refreshBlacklist() {
        userList.setUsers(null);
        userController.loadBlacks(userList, callback);
    }

    public void loadMoreBlacklist() {
        if (userList.isLastPaged()) {
            view.requestDataFinish();
        } else {
            userController.loadBlacks(userList, callback);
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
            view.onDataLoaded(true);
        }
    };

    /**
     * 移出黑名单: the row goes once the server agrees.
     */
    public void relieveUser(int position) {
        final User user = getUser(position);
        userController.unblackUser(user.getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                users.remove(user);
                view.onDataLoaded(true);
            }
        });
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
