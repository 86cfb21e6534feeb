/*
 * Shows a three-column grid of users supplied by BeautyDataSource and offers one button that calls
 * the data source's oneKeySayHello. The adapter reads its items from the same data source.
 * loadBeauties fills that source, and onDataLoaded only asks the grid to redraw. A successful
 * greeting opens MainActivity and closes this screen.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.BeautySelectionAdapter;
import com.obvabex.banban.iview.BeautySelectionView;
import com.obvabex.banban.presenter.BeautyDataSource;

/**
 * 美女选择界面
 */
public class BeautySelectionActivity extends SimpleCoreActivity implements BeautySelectionView {

    private BeautyDataSource beautyPresenter;
    private RecyclerView beautyList;
    private BeautySelectionAdapter beautyAdapter;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_onekey_say_hello:
                    beautyPresenter.oneKeySayHello();
                    break;
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_beauty_selection);
        super.onCreateContent(savedInstanceState);
        findViewById(R.id.tv_onekey_say_hello).setSelected(true);
        beautyList = (RecyclerView) findViewById(R.id.recyclerview);
        beautyList.setItemAnimator(null);
        beautyList.setHasFixedSize(true);
        beautyList.setLayoutManager(new GridLayoutManager(getActivity(),3));
        // The adapter receives the data source itself rather than a list, so beautyPresenter must
        // already exist from getPresenter.
        beautyAdapter = new BeautySelectionAdapter(this,beautyPresenter);
        beautyList.setAdapter(beautyAdapter);
        beautyPresenter.loadBeauties();
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.tv_onekey_say_hello).setOnClickListener(clickListener);
    }

    @Override
    public void onDataLoaded(boolean isDataChanged) {
        // The flag is not checked; every load redraws the whole grid.
        beautyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSayHelloSuccess() {
        // Finishing after starting MainActivity removes this screen from the back stack.
        goTo(MainActivity.class);
        finish();
    }

    @Override
    protected Presenter getPresenter() {
        if (beautyPresenter == null) {
            beautyPresenter = new BeautyDataSource(this);
        }
        return beautyPresenter;
    }
}
