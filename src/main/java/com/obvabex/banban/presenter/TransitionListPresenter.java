package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.util.PrefsHelper;
import com.obvabex.banban.iview.TransitionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Users' video pages, swiped one by one. The screen fills `users` with the list it was opened
 * from and gives the last page of that list (`userList`) as the cursor for loadMore, which asks
 * for the following users of that list (the newest or the recommended ones).
 */
public class TransitionListPresenter extends TransitionPresenter {

    private static final String TIP_HIDDEN = "transition_tip_hidden";

    private TransitionListView view;
    private UserController userController;
    private List<User> users;
    private UserListP userList;
    private boolean newest;
    /**
     * The screen asks again on every page near the end; only one request runs at a time.
     */
    private boolean loading;

    public TransitionListPresenter(TransitionListView view) {
        super(view);
        this.view = view;
        users = new ArrayList<>();
        userList = new UserListP();
        userController = MainController.getUserController();
    }

    public void setUserList(UserListP userList) {
        this.userList = userList;
        newest = userList.isNewest();
    }

    public void loadMore() {
        if (loading || userList.isLastPaged()) {
            return;
        }
        loading = true;
        DataCallback<UserListP> callback = new DataCallback<UserListP>() {
            @Override
            public void dataCallback(UserListP result) {
                loading = false;
                if (!checkSuccess(result)) return;
                userList = result;
                if (result.getUsers() != null) {
                    users.addAll(result.getUsers());
                }
                view.onDataChanged(true);
            }
        };
        if (newest) {
            userController.loadNewestUsers(userList, callback);
        } else {
            userController.loadRecommendUsers(userList, callback);
        }
    }

    /**
     * 上滑提示: 关掉后不再显示
     */
    public boolean shouldShowTip() {
        return !PrefsHelper.getInstance().getBoolean(TIP_HIDDEN);
    }

    public void hideTip() {
        PrefsHelper.getInstance().put(TIP_HIDDEN, true);
    }

    /**
     * 审核版本隐藏邀请通话
     */
    public boolean isReviewVersion() {
        return BaseRuntimeData.getInstance().isAuthVersion();
    }

    public List<User> getUsers() {
        return users;
    }

    public User getUser(int position) {
        return users.get(position);
    }
}
