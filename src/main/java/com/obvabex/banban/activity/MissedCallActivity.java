/*
 * Lists recent call records in a pull-to-refresh list backed by CallRecordPresenter. The adapter
 * calls back into setSelectedPosition and openUserDetail with a row index. A selected row is
 * stored, the record-audio permission is requested, and onPermissionsGranted then dials that row's
 * sender. Both pull-to-refresh and load-more end in requestDataFinish.
 */
package com.obvabex.banban.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.luck.picture.lib.tools.DoubleUtils;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.CallRecordAdapter2;
import com.obvabex.banban.iview.MissedCallView;
import com.obvabex.banban.presenter.CallRecordPresenter;

import java.util.List;

//最近来电
public class MissedCallActivity extends SimpleCoreActivity implements MissedCallView {

    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private CallRecordPresenter presenter;
    private CallRecordAdapter2 callRecordAdapter;
    /**
     * Row index set by setSelectedPosition and read when the permission is granted; it must still
     * point to a loaded record at that time.
     */
    private int selectedPosition;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_record);
        super.onCreateContent(savedInstanceState);

        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        callRecordAdapter = new CallRecordAdapter2(this, presenter);
        recyclerView.setAdapter(callRecordAdapter);

        presenter.refresh();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.missed_call);
        setLeftPic(R.mipmap.icon_title_back, onBackClickListener);
        refreshLayout.setOnRefreshListener(onRefreshListener);
    }

    @Override
    public void showEmptyView(boolean show) {
        if (show) {
            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the empty view's space in the layout, unlike GONE, and the list is
            // redrawn in both cases.
            findViewById(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }
        callRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // The permission is requested only when isFastDoubleClick() returns false.
        if (!DoubleUtils.isFastDoubleClick()) {
            requestRecordPermission();
        }
    }

    public boolean requestRecordPermission() {
        return requestPermissions(PERMS_REQUEST_CODE,
                new String[]{Manifest.permission.RECORD_AUDIO},
                R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Dials for any granted request code, using the row stored before the permission was
        // requested.
        presenter.dial(presenter.getRecord(selectedPosition).getSender().getId());
    }

    @Override
    public void openUserDetail(int index) {
        goTo(UserDetailActivity.class, presenter.getRecord(index).getSender().getId());
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Ends both animations, because this one callback follows either a refresh or a load-more.
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }

    private View.OnClickListener onBackClickListener = (View v) -> {
        if (v.getId() == R.id.view_top_left) {
            finish();
        }
    };

    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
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
    protected Presenter getPresenter() {
        // onCreateContent passes presenter to the adapter and calls refresh on it, so this must
        // have run first.
        if (presenter == null) {
            presenter = new CallRecordPresenter(this);
        }
        return presenter;
    }
}
