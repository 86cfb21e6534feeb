package com.obvabex.banban.adapter;

import android.content.Context;

import com.obvabex.banban.presenter.NewestPresenter;

/**
 * The newest users, laid out like the recommend list, with the banners as its header.
 */
public class NewestAdapter extends RecommendAdapter {

    public NewestAdapter(Context context, NewestPresenter presenter) {
        super(context, presenter);
    }
}
