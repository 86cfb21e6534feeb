/*
 * Paged list backed by SendGiftPresenter. onCreateView builds a plain vertical list, connects its
 * adapter to the presenter and requests the first page, and the pull layout then triggers refresh
 * or load-more. The presenter reports back through updateEmptyState and requestDataFinish.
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
import com.obvabex.banban.adapter.SendGiftAdapter;
import com.obvabex.banban.iview.SendGiftView;
import com.obvabex.banban.presenter.SendGiftPresenter;

public class SendGiftFragment extends BaseFragment2 implements SendGiftView{

    private SendGiftPresenter presenter;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SendGiftAdapter adapter;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_send_gift,null);
        setRootView(view);
        refreshLayout = (PullRefreshLayout) findView(R.id.prl);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new SendGiftAdapter(getActivity(),presenter));
        // The first page is requested as soon as the view is built; the refresh listener is
        // attached later in initListeners.
        presenter.refresh();
        return view;
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void updateEmptyState(boolean isEmpty) {
        if (isEmpty){
            // The empty view is looked up on each call, and INVISIBLE keeps its space in the
            // layout.
            findView(R.id.ll_empty).setVisibility(View.VISIBLE);
        }else{
            findView(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are ended, whichever one was active.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    protected Presenter createPresenter() {
        // Created once and reused, so the adapter and the listener share one presenter.
        if (null == presenter) {
            presenter = new SendGiftPresenter(this);
        }
        return presenter;
    }
}
