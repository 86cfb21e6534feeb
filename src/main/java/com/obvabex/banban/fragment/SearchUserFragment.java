/*
 * Full-screen dialog that searches users by keyword through SearchUserPresenter and lists the
 * results with pull-to-refresh and load-more. A search starts from the keyboard's done or next
 * action or from a pull-down, and only for a non-blank trimmed keyword. The presenter owns the
 * result list that both the adapter and the clear button work on. Opening a result or following
 * one is allowed only for a VIP current user; anyone else gets a VIP prompt.
 */
package com.obvabex.banban.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.fragment.BaseDialogFragment;
import com.app.controller.MainController;
import com.app.presenter.Presenter;
import com.app.util.Logger;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.UserDetailActivity;
import com.obvabex.banban.adapter.SearchUserAdapter;
import com.obvabex.banban.iview.SearchUserView;
import com.obvabex.banban.presenter.SearchUserPresenter;

public class SearchUserFragment extends BaseDialogFragment implements SearchUserView{

    private SearchUserPresenter presenter;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout; //结果为空时布局
    private SearchUserAdapter adapter;
    private PullRefreshLayout refreshLayout;

    public static SearchUserFragment newInstance(){
        return new SearchUserFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Normal style with a light no-title theme, set in onCreate so it is in place before the
        // dialog is built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_search_user,null);
        searchInput = (EditText) view.findViewById(R.id.et_key);
        view.findViewById(R.id.iv_close).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
        searchInput.setOnEditorActionListener(editorActionListener);
        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.prl);
        refreshLayout.setOnRefreshListener(refreshListener);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // With no item animator, notifyItemChanged from refreshItem redraws a row without a change
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the presenter, so it reads the same user list that the clear button
        // empties.
        recyclerView.setAdapter(adapter = new SearchUserAdapter(getContext(),presenter));
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Clearing empties the presenter's list directly and then shows the empty layout,
                // which also redraws the adapter.
                case R.id.iv_close: //清除搜索条件
                    searchInput.setText("");
                    presenter.getUsers().clear();
                    updateEmptyState(presenter.getUsers().isEmpty());
                    break;
                case R.id.tv_cancel:
                    dismiss();
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Logger.log("tovan","actionId:"+actionId);
            // Only the done and next keyboard actions start a search. Returning false leaves the
            // event unconsumed, so the default editor action still runs.
            if ((actionId == EditorInfo.IME_ACTION_DONE)
                    || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                String searchKey = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(searchKey)){
                    presenter.search(searchKey);
                }
            }
            return false;
        }
    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // With a blank keyword no request is sent, so the indicator is stopped right away
            // instead of being left spinning.
            String searchKey = searchInput.getText().toString().trim();
            if (!TextUtils.isEmpty(searchKey)) {
                presenter.search(searchKey);
            }else{
              requestDataFinish();
            }
        }
        @Override
        public void onLoading() {
            // A pull-up asks the presenter for the next page.
            presenter.loadMore();
        }
    };

    @Override
    public void updateEmptyState(boolean isEmpty) {
        if (isEmpty){
            emptyLayout.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the empty layout's space in the layout.
            emptyLayout.setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshItem(int position) {
        // Redraws just the one row at the given position.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onItemClick(int position) {
        // Detail pages are VIP-only; other users get the VIP dialog with an empty second argument.
        if (presenter.getCurrentUser().isVip()){
            goTo(UserDetailActivity.class,presenter.getUser(position).getId());
        }else{
            MainController.getInstance().showVipDialog(getString(R.string.search_user_vip_function_now_start),"");
        }
    }

    @Override
    public void onFollowClick(int position) {
        // Following is VIP-only as well and shows the same prompt.
        if (presenter.getCurrentUser().isVip()){
            presenter.follow(position);
        }else{
            MainController.getInstance().showVipDialog(getString(R.string.search_user_vip_function_now_start),"");
        }
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are ended, since either refresh or load-more may have started the
        // request.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    public Presenter createPresenter() {
        // Created lazily once; onCreateView passes it to the adapter, so it must exist by then.
        if (presenter == null) {
            presenter = new SearchUserPresenter(this);
        }
        return presenter;
    }
}
