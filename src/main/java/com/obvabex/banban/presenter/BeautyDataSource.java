/*
 * Keeps the list of users returned by the radar request, replacing it whole on each load, and
 * greets all of them through a single ringUsers call. oneKeySayHello reads whatever the list last
 * held, so it should follow a successful loadBeauties. With an empty list it sends an empty id
 * string. The adapter reads the same list through getUsers and getUser.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.BeautySelectionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Users found by the radar, and the one-key hello sent to all of them.
 */
public class BeautyDataSource extends BasePresenter {

    private BeautySelectionView view;
    private List<User> users;

    public BeautyDataSource(BeautySelectionView view) {
        this.view = view;
        users = new ArrayList<>();
    }

    public void loadBeauties() {
        MainController.getUserController().loadRadarUsers(new DataCallback<UserListP>() {
            @Override
            public void dataCallback(UserListP result) {
                if (!checkSuccess(result)) return;
                // Cleared before adding, so a reply with no users leaves the list empty instead of
                // still showing the old ones.
                users.clear();
                if (result.getUsers() != null) {
                    users.addAll(result.getUsers());
                }
                view.onDataLoaded(true);
            }
        });
    }

    /**
     * 一键打招呼: 给列表里的每个人打招呼
     */
    public void oneKeySayHello() {
        // Joins the ids with commas and no trailing comma; for example, users 12 and 34 give
        // "12,34".
        StringBuilder userIds = new StringBuilder();
        for (User user : users) {
            if (userIds.length() > 0) {
                userIds.append(",");
            }
            userIds.append(user.getId());
        }
        MainController.getChatController().ringUsers(userIds.toString(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkSuccess(result)) return;
                view.onSayHelloSuccess();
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
