/*
 * Lists blocked users in a pull-to-refresh list backed by BlacklistDataSource, which the adapter
 * reads directly. Pulling down calls refreshBlacklist and pulling up calls loadMoreBlacklist. Both
 * end in requestDataFinish, which closes both the refresh and the load-more indicator. The first
 * request goes out as soon as the views are built, and each data callback redraws the whole list.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.BlacklistAdapter;
import com.obvabex.banban.iview.BlacklistView;
import com.obvabex.banban.presenter.BlacklistDataSource;

/**
 * 黑名单
 */
public class BlacklistActivity extends SimpleCoreActivity implements BlacklistView{

    private BlacklistDataSource blacklistPresenter;
    private RecyclerView blacklistView;
    private BlacklistAdapter blacklistAdapter;
    private PullRefreshLayout refreshLayout;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
            }
        }
    };
    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            blacklistPresenter.refreshBlacklist();
        }

        @Override
        public void onLoading() {
            blacklistPresenter.loadMoreBlacklist();
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_blacklist);
        super.onCreateContent(savedInstanceState);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        blacklistView = (RecyclerView) findViewById(R.id.recyclerview);
        blacklistView.setItemAnimator(null);
        blacklistView.setHasFixedSize(true);
        blacklistView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter takes the data source, so blacklistPresenter must already exist from
        // getPresenter.
        blacklistAdapter = new BlacklistAdapter(getActivity(),blacklistPresenter);
        blacklistView.setAdapter(blacklistAdapter);
        // 获取数据
        blacklistPresenter.refreshBlacklist();
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back,clickListener);
        setTitle(R.string.blacklist);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void onDataLoaded(boolean isDataChanged) {
        // isDataChanged is ignored; the full list is redrawn.
        blacklistAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are closed because the callback does not say which request ended.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    protected Presenter getPresenter() {
        if (blacklistPresenter == null) {
            blacklistPresenter = new BlacklistDataSource(this);
        }
        return blacklistPresenter;
    }
}
