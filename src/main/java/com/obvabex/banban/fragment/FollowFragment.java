/*
 * Shows a pull-to-refresh list of followed users whose data is owned by UserListPresenter2. The
 * adapter reads rows through the same presenter, and the fragment only reacts to that presenter's
 * callbacks. Pull-down calls refresh and pull-up calls loadMore. The presenter answers with
 * onDataChanged or updateItem and ends each request with requestDataFinish. Row taps look up a
 * user id from the presenter and open either the chat screen or the detail screen.
 */
package com.obvabex.banban.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.fragment.BaseFragment2;
import com.app.presenter.Presenter;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.P2PChatActivity;
import com.obvabex.banban.activity.UserDetailActivity;
import com.obvabex.banban.adapter.FollowListAdapter;
import com.obvabex.banban.iview.FollowView2;
import com.obvabex.banban.presenter.UserListPresenter2;

/**
 * 关注列表Fragment
 */
public class FollowFragment extends BaseFragment2 implements FollowView2 {

    private RecyclerView recyclerView;

    private PullRefreshLayout refreshLayout;

    private FollowListAdapter adapter;

    private UserListPresenter2 presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout attributes on the root element are not measured
        // against container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_follow_list, null);
        setRootView(view);
        refreshLayout = (PullRefreshLayout) findView(R.id.prl);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        // With no item animator, the notifyItemChanged calls from updateItem redraw the row
        // without a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the presenter field as it stands now, so if createPresenter has not run
        // yet the adapter holds null.
        adapter = new FollowListAdapter(getActivity(), presenter);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * MailboxFragment calls this when the follow tab is selected, and the null check covers a call
     * that arrives before createPresenter has set the presenter.
     */
    public void refreshData() {
        if (null != presenter) {
            presenter.refresh();
        }
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(refreshListener);
    }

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
    public void onDataChanged(boolean isEmpty) {
        // INVISIBLE rather than GONE keeps the space of the empty layout. The callback carries no
        // row range, so the whole adapter is redrawn either way.
        if (isEmpty) {
            findView(R.id.ll_empty).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void updateItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onChatItemClick(int position) {
        goTo(P2PChatActivity.class, presenter.getUser(position).getId());
    }

    @Override
    public void onAvatarClick(int position) {
        goTo(UserDetailActivity.class, presenter.getUser(position).getId());
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }

    @Override
    protected Presenter createPresenter() {
        // Created once and returned on every later call, so the adapter and the refresh listener
        // share a single instance.
        if (null == presenter) {
            presenter = new UserListPresenter2(this);
        }
        return presenter;
    }

}
