/*
 * Shows a paged list of gifts the user received, with pull-to-refresh and load-more. A pull calls
 * firstPage() and a load-more calls nextPage(), and the adapter is built with the same presenter.
 * onListChanged switches the empty view and refreshes the adapter, and requestDataFinish stops
 * both refresh indicators.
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
import com.obvabex.banban.adapter.ReceivedGiftAdapter;
import com.obvabex.banban.iview.ReceivedGiftView;
import com.obvabex.banban.presenter.ReceivedGiftPresenter;

/**
 * 我收到的礼物列表
 */
public class ReceivedGiftFragment extends BaseFragment2 implements ReceivedGiftView {
    /**
     * Created lazily in createPresenter(); onCreateView uses it without a check, so that must run
     * first.
     */
    private ReceivedGiftPresenter presenter;
    private RecyclerView recyclerView;
    private ReceivedGiftAdapter adapter;
    private PullRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_received_gift, null);
        setRootView(view);
        refreshLayout = (PullRefreshLayout) findView(R.id.prl);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        // With no item animator, notifyDataSetChanged redraws rows without animating them.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new ReceivedGiftAdapter(getActivity(), presenter));
        presenter.firstPage();
        return view;
    }

    @Override
    protected void initListeners() {
        // refreshLayout is assigned in onCreateView, which must run before this.
        refreshLayout.setOnRefreshListener(refreshListener);
    }


    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.firstPage();
        }

        @Override
        public void onLoading() {
            presenter.nextPage();
        }
    };

    @Override
    public void onListChanged(boolean noData) {
        if(noData){
            findView(R.id.ll_empty).setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the empty view's layout space while the list has
            // data.
            findView(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both completion calls run every time, whichever of refresh or load-more was in progress.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    protected Presenter createPresenter() {
        if(presenter == null){
            presenter = new ReceivedGiftPresenter(this);
        }
        return presenter;
    }
}
