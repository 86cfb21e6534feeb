/*
 * Pages through a user list and toggles following for its entries. refresh and loadMore share a
 * UserListP that the callback replaces with each result, so it carries the paging state. A null
 * users list on it marks a refresh and makes the callback clear the list first. toggleFollow picks
 * follow or unfollow from the entry's current flag. After a successful response the flag is
 * flipped locally and only that row is redrawn.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.iview.BaseView;
import com.obvabex.banban.iview.FollowView2;

import java.util.ArrayList;
import java.util.List;

public class UserListPresenter2 extends BasePresenter{

    private FollowView2 view;
    private UserController controller;
    private List<User> users;
    private UserListP userList;

    public UserListPresenter2(FollowView2 followView2) {
        this.view = followView2;
        userList = new UserListP();
        users = new ArrayList<>();
        controller = MainController.getUserController();
    }

    public void refresh(){
        // Refresh marker, checked in the callback before userList is replaced.
        userList.setUsers(null);
        controller.loadUsers(userList,callback);
    }

    public void loadMore() {
        if (userList.isLastPaged()){
            // On the last page no request is sent and only the loading state ends, without a
            // toast.
            view.requestDataFinish();
        } else {
            controller.loadUsers(userList,callback);
        }
    }

    public void toggleFollow(int position) {
        if (getUser(position).isFollowing()) {
            unfollow(position);
        } else {
            follow(position);
        }
    }

    public void follow(final int position) {
        // The same position is read again in the callback, so the flag is set on whichever entry
        // sits at that index when the response arrives.
        controller.followUser(getUser(position).getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkResponse(result,true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                // The flag changes only after the server confirms; a failed request leaves the row
                // as it was.
                getUser(position).setFollowing(true);
                view.updateItem(position);
            }
        });
    }

    public void unfollow(final int position) {
        controller.unfollowUser(getUser(position).getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkResponse(result,true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                getUser(position).setFollowing(false);
                view.updateItem(position);
            }
        });
    }

    public void onAvatarClick(int position){
        view.onAvatarClick(position);
    }

    public void onChatItemClick(int position){
        view.onChatItemClick(position);
    }

    public User getUser(int position) {
        return users.get(position);
    }

    public List<User> getUsers() {
        return users;
    }

    private DataCallback<UserListP> callback = new DataCallback<UserListP>() {
        @Override
        public void dataCallback(UserListP result) {
            // Ends the loading state before the checks, so failures also stop it.
            view.requestDataFinish();
            if (!checkResponse(result,true)) return;
            if (result.getError() != 0) {
                view.showToast(result.getError_reason());
                return;
            }
            // Example: after refresh the users are null here, so page one replaces the list. After
            // a loadMore the last page is held here instead, so the next page is appended.
            if (userList.getUsers() == null){
                users.clear();
            }
            // The result becomes the query object for the next loadMore and carries the server's
            // paging state.
            userList = result;
            if (result.getUsers() != null){
                users.addAll(result.getUsers());
            }
            view.onDataChanged(users.isEmpty());
        }
    };

    @Override
    public BaseView getView() {
        return view;
    }
}
