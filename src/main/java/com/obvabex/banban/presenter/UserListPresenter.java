/*
 * Loads users of follow type 2 into a list that the view reads by position. refresh sends the held
 * page object, with its users nulled, to the user controller. The shared callback clears the list
 * when it sees that marker, keeps the reply as the new page and appends its users. Only refresh is
 * offered, so each load replaces the list's contents.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.iview.MutualFollowView;

import java.util.ArrayList;
import java.util.List;

public class UserListPresenter extends BasePresenter {

    private UserController userController;
    private UserListP userPage;
    private MutualFollowView view;

    public UserListPresenter(MutualFollowView view) {
        this.view = view;
        userPage = new UserListP();
        users = new ArrayList<>();
        userController = MainController.getUserController();
    }

    private DataCallback<UserListP> userCallback = new DataCallback<UserListP>() {
        @Override
        public void dataCallback(UserListP beans) {
            // Called before the reply is checked, so the view's loading state ends on failures
            // too.
            view.requestDataFinish();
            if (checkResponse(beans, true)) {
                if (beans.getError() == 0) {
                    if (userPage.getUsers() == null) {
                        users.clear();
                    }
                    userPage = beans;
                    if (beans.getUsers() != null) {
                        users.addAll(beans.getUsers());
                    }
                    // The empty flag describes the whole list after this reply has been merged in.
                    view.onDataChanged(users.isEmpty());
                }else {
                    view.showToast(beans.getError_reason());
                }
            }
        }
    };

    public void refresh() {
        userPage.setUsers(null);
        // Follow type 2 is the only type this presenter requests.
        userPage.setFollowType(2);
        userController.loadUsers(userPage, userCallback);
    }

    public User getUser() {
        return userController.getUser();
    }

    public void onFollowerClick(int position) {
        view.onFollowerClick(position);
    }

    /**
     * Created in the constructor. The view reads this same instance, so its contents change as
     * replies arrive.
     */
    private List<User> users;

    public List<User> getUsers() {
        return users;
    }

    /**
     * This overload reads the loaded list, while getUser() with no argument returns the signed-in
     * user. A position outside the list throws IndexOutOfBoundsException.
     */
    public User getUser(int position) {
        return users.get(position);
    }

    @Override
    public BaseView getView() {
        return view;
    }


}
