package com.app.model.protocol;

import com.app.model.protocol.bean.User;

import java.util.List;

/**
 * One page of users. rank is the current user's place in a ranking. followType is sent with
 * the request, and selectIndex, set on the client, is the user to show first when the list is
 * passed to another page, where newest, also set on the client, tells it which list to page on.
 */
public class UserListP extends BaseListProtocol {
    private List<User> users;
    private String rank;
    private int followType;
    private int selectIndex;
    private boolean newest;

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public boolean isNewest() {
        return newest;
    }

    public void setNewest(boolean newest) {
        this.newest = newest;
    }
}
