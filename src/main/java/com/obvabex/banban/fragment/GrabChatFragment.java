/*
 * Lists voice dialog requests that can be grabbed, with the data held by VoiceDialogPresenter2.
 * Tapping a row stores it in selectedDialog and asks for microphone permission. Once permission is
 * granted, the presenter sends an accept response. Its callbacks then either drop the row through
 * dismissDialog or hand back a token and channel through onVoiceCall, which opens the call.
 * selectedDialog is the only state shared across these steps, so each callback acts on the last
 * tapped row.
 */
package com.obvabex.banban.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.controller.MainController;
import com.app.fragment.BaseFragment2;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.Presenter;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.GrabChatAdapter;
import com.obvabex.banban.iview.GrabChatView;
import com.obvabex.banban.presenter.VoiceDialogPresenter2;

import java.util.List;

public class GrabChatFragment extends BaseFragment2 implements GrabChatView {

    private SwipeMenuRecyclerView recyclerView;

    private PullRefreshLayout refreshLayout;

    private VoiceDialogPresenter2 presenter;

    private GrabChatAdapter adapter;

    private VoiceDialog selectedDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_grab_chat, null);
        setRootView(view);
        refreshLayout = (PullRefreshLayout) findView(R.id.prl);
        // Only pull-down refresh is used because loadDialogs fetches the whole list, which is why
        // onLoading below does nothing.
        refreshLayout.setLoadMoreEnable(false);
        recyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        adapter = new GrabChatAdapter(getContext(), presenter);
        recyclerView.setAdapter(adapter);
        // The first fetch starts while the view is being created, so the presenter must already
        // exist at this point.
        presenter.loadDialogs();
        return view;
    }

    @Override
    protected void initListeners() {
        setTitle(R.string.grab_chat);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.loadDialogs();
        }

        @Override
        public void onLoading() {

        }
    };

    @Override
    public void refreshData() {
        // Reads the presenter's live list, so removals made directly on it in dismissDialog and
        // onVoiceCall show up on the next call.
        if (presenter.getDialogs().isEmpty()) {
            findView(R.id.ll_empty).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        selectedDialog = presenter.getDialog(position);
        if (selectedDialog == null) {
            return;
        }
        requestRecordPermission();
    }

    public void requestRecordPermission() {
        // onPermissionsGranted does not check request code 200, so any grant this fragment
        // receives answers the selected dialog.
        requestPermissions(200,
                new String[]{Manifest.permission.RECORD_AUDIO},
                R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Relies on onItemClick having set selectedDialog before the permission flow started.
        presenter.respondToDialog(selectedDialog.getId(), "accept");
    }

    @Override
    public void dismissDialog() {
        presenter.getDialogs().remove(selectedDialog);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onVoiceCall(VoiceDialog bean) {
        if (selectedDialog == null) {
            return;
        }
        selectedDialog.setAction("accept");
        // The original sender becomes the receiver, so the opened call is addressed back to
        // whoever sent the request. The token and channel come from the presenter's response.
        selectedDialog.setReceiver(selectedDialog.getSender());
        selectedDialog.setToken(bean.getToken());
        selectedDialog.setChannel_no(bean.getChannel_no());
        // Removed before refreshData runs, so the empty view reflects the list without this row.
        presenter.getDialogs().remove(selectedDialog);
        refreshData();
        MainController.getInstance().openVoiceDialog(selectedDialog);
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }

    @Override
    protected Presenter createPresenter() {
        if (null == presenter) {
            presenter = new VoiceDialogPresenter2(this);
        }
        return presenter;
    }

}
