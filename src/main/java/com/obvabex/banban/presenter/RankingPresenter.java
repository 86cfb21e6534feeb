/*
 * Loads one ranking list chosen by rankType and rankPeriod, which default to "charm" and "day".
 * The setters only store new values, so loadRanking has to be called again to fetch a different
 * list. A successful result replaces the users list that the view reads by position.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.RankController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.RankingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜Presenter
 * 处理排行榜功能，支持显示用户排名
 * 
 * 主要功能：
 * 1. 加载排行榜数据
 * 2. 支持不同排行榜类型
 * 3. 支持不同时间周期
 * 4. 处理排行榜数据展示
 * 
 * 继承自BasePresenter，实现MVP架构模式
 */
public class RankingPresenter extends BasePresenter {


    private RankingView view;

    private List<User> users;

    private RankController rankController;
    private UserController userController;
    private String rankType = "charm";
    private String rankPeriod = "day";



    public RankingPresenter(RankingView view) {
        this.view = view;
        this.users = new ArrayList<User>();
        rankController = MainController.getRankController();
        userController = MainController.getUserController();
    }

    public void loadRanking() {

        rankController.getRanking(rankType, rankPeriod, new DataCallback<UserListP>() {
            @Override
            public void dataCallback(UserListP object) {
                onUserListResult(object);
            }

            public void onUserListResult(UserListP userListResult) {
                // Called before any check, so the view's loading state ends on every outcome.
                view.requestDataFinish();
                if (!checkResponse(userListResult, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (userListResult.getError() != 0) {
                    //操作失败
                    view.showToast(userListResult.getError_reason());
                    return;
                }
                // The list is cleared only on success, so a failed request keeps the previous
                // ranking on screen.
                users.clear();
                // A null user list in a successful response leaves the list empty, and showRanking
                // then receives true for empty.
                if (userListResult.getUsers() != null) {
                    users.addAll(userListResult.getUsers());
                }
                view.showRanking(users.isEmpty(), userListResult.getRank());
            }
        });
    }




    public List<User> getUsers() {
        return users;
    }

    /**
     * Indexes the list filled by the last successful loadRanking.
     */
    public User getUser(int position) {
        return users.get(position);
    }


    public String getRankType() {
        return rankType;
    }

    public String getRankPeriod() {
        return rankPeriod;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    public void setRankPeriod(String rankPeriod) {
        this.rankPeriod = rankPeriod;
    }

    public User getCurrentUser() {
        return userController.getUser();
    }

    @Override
    public BaseView getView() {
        return view;
    }


}
