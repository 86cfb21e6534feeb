/*
 * Fills FollowAdapter's hooks from WhoFollowMyPresenter. Row data, the VIP flag and row selection
 * all go to that presenter, and the count comes from its user list. FollowAdapter builds the rows,
 * while this class only chooses where their data comes from.
 */
package com.obvabex.banban.adapter;

import android.content.Context;

import com.app.model.protocol.bean.User;
import com.obvabex.banban.presenter.WhoFollowMyPresenter;

/**
 * Grid of the users who follow the current user: FollowAdapter's rows, read from
 * WhoFollowMyPresenter.
 */
public class FollowMyAdapter extends FollowAdapter {

    private WhoFollowMyPresenter presenter;

    public FollowMyAdapter(Context context, WhoFollowMyPresenter presenter) {
        super(context);
        this.presenter = presenter;
    }

    @Override
    protected User getUser(int position) {
        return presenter.getItem(position);
    }

    @Override
    protected boolean isVip() {
        return presenter.getCurrentUser().isVip();
    }

    @Override
    protected void selectUser(int position) {
        presenter.selectUser(position);
    }

    @Override
    public int getItemCount() {
        return presenter.getUsers().size();
    }
}
