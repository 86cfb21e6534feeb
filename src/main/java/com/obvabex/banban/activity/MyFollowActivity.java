/*
 * Lists the users the signed-in user follows, with pull-to-refresh and load-more, and opens a chat
 * or a profile for a row. FollowPresenter holds and loads the rows; this activity shares it with
 * FollowAdapter2, forwards both gestures to it, and redraws through the FollowView callbacks: the
 * whole list on showEmptyView, a single row on refreshItem.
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
import com.obvabex.banban.adapter.FollowAdapter2;
import com.obvabex.banban.iview.FollowView;
import com.obvabex.banban.presenter.FollowPresenter;

/**
 * 描述：我的关注
 *
 */
public class MyFollowActivity extends SimpleCoreActivity implements FollowView {
    private FollowPresenter presenter;

    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FollowAdapter2 adapter;

    @Override
    protected Presenter getPresenter() {
        if (null == presenter) {
            presenter = new FollowPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_follow);
        super.onCreateContent(savedInstanceState);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new FollowAdapter2(this, presenter));
        presenter.refresh();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.my_follow);
        // Only a left back button is set, and the click listener handles just that id.
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_top_left) {
                finish();
            }
        }
    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.refresh();
        }

        @Override
        public void onLoading() {
            presenter.loadMore();
        }
    };

    @Override
    public void showEmptyView(boolean showEmpty) {
        // INVISIBLE keeps the empty block's space in the layout; the adapter is refreshed in both
        // cases.
        if (showEmpty) {
            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void openChat(int position) {
        // Both openChat and openUserDetail pass only the id of the user at this position, read
        // from the presenter's list.
        goTo(P2PChatActivity.class, presenter.getItem(position).getId());
    }

    @Override
    public void openUserDetail(int position) {
        goTo(UserDetailActivity.class, presenter.getItem(position).getId());
    }

    @Override
    public void requestDataFinish() {
        // Stops both indicators because the same callback ends either a refresh or a load-more.
        super.requestDataFinish();
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }
}
