/*
 * Shows the user's call records in a pull-to-refresh list that loads pages through one presenter.
 * The same presenter is handed to the list adapter. Pulling down calls refresh, pulling up calls
 * loadMore, and requestDataFinish stops both indicators once a request ends. Dialing takes two
 * steps: dialRecord saves the tapped position and asks for microphone permission, and only
 * onPermissionsGranted places the call to that record's partner. The presenter is created lazily
 * in getPresenter, so every other use relies on that call having happened first.
 */
package com.obvabex.banban.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.CallRecordAdapter;
import com.obvabex.banban.iview.CallRecordView;
import com.obvabex.banban.presenter.CallRecordPresenter2;

import java.util.List;

/**
 * 通话记录Activity
 */
public class CallRecordActivity extends SimpleCoreActivity implements CallRecordView {
    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private CallRecordAdapter adapter;
    /**
     * Assigned only in getPresenter; onCreateContent and the listeners read this field directly.
     */
    private CallRecordPresenter2 presenter;
    /**
     * The record whose avatar was tapped; its partner is called once the microphone is granted.
     */
    private int selectedPosition;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_top_left://返回
                    finish();
                    break;
            }
        }
    };

    /**
     * Pull-down and pull-up go to different presenter calls, and both indicators are released
     * together in requestDataFinish.
     */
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
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_record);
        super.onCreateContent(savedInstanceState);
        refreshLayout = findViewById(R.id.prl);
        recyclerView = findViewById(R.id.recyclerview);
        // With no item animator, the full notifyDataSetChanged in updateEmptyView redraws rows
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CallRecordAdapter(this, presenter);
        recyclerView.setAdapter(adapter);
        // The first load starts only after the adapter is attached, because updateEmptyView calls
        // adapter.notifyDataSetChanged and would fail on a null adapter.
        presenter.refresh();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.call_record);
        setLeftPic(R.mipmap.icon_title_back, backClickListener);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    protected Presenter getPresenter() {
        if(presenter == null){
            presenter = new CallRecordPresenter2(this);
        }
        return presenter;
    }

    @Override
    public void updateEmptyView(boolean show) {
        if (show) {
            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the empty view's layout space, unlike GONE.
            findViewById(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void openPartnerDetail(int position) {
        goTo(UserDetailActivity.class, presenter.getPartnerId(position));
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are completed because the code does not track whether the finished
        // request was a refresh or a load-more.
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }

    @Override
    public void dialRecord(int position) {
        // The position is kept in a field because the permission result arrives later in a
        // separate callback that does not carry it.
        selectedPosition = position;
        requestPermissions(PERMS_REQUEST_CODE, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // The partner id is looked up from the presenter only now, using the saved position.
        presenter.callUser(presenter.getPartnerId(selectedPosition));
    }
}
