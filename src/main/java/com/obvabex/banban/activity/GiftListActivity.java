/*
 * Shows the user's gifts in a four-column grid, filled from data cached under "user_gifts" by the
 * app controller. The gifts are handed to the presenter first, and the adapter is then built with
 * that presenter.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.GiftListAdapter;
import com.obvabex.banban.iview.GiftListView;
import com.obvabex.banban.presenter.GiftListPresenter;

import java.util.List;

public class GiftListActivity extends SimpleCoreActivity implements GiftListView {
    private GiftListPresenter presenter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private GiftListAdapter giftAdapter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gift_list);
        super.onCreateContent(savedInstanceState);
        recyclerView = findViewById(R.id.recyclerview);
        // No item animations and a fixed size, so adapter updates do not animate items or resize
        // the RecyclerView.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(getActivity(),4));
        // The raw List cast passes the cached value unchecked; it has to be added before the next
        // line, which builds the adapter on the presenter holding these gifts.
        presenter.addGifts((List) presenter.getAppController().getCachedData("user_gifts",true));
        recyclerView.setAdapter(giftAdapter = new GiftListAdapter(this,presenter));
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.gift_list);
        setLeftPic(R.mipmap.icon_title_back,clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_top_left:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onGiftSelected(int position) {
    }

    @Override
    protected Presenter getPresenter() {
        if (null == presenter)
            presenter = new GiftListPresenter(this);
        return presenter;
    }
}
