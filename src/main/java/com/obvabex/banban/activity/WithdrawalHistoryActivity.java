/*
 * Lists the user's withdrawals for a chosen month, with the total amount withdrawn shown above the
 * list. The presenter holds the selected month and the records. The month picker writes a new
 * month into it and reloads; pulling down reloads, and pulling up loads more. updateAmount shows
 * the total and redraws the list, and requestDataFinish stops both refresh indicators once a
 * request completes.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.qqtheme.framework.picker.SinglePicker;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.WithdrawHistoryAdapter;
import com.obvabex.banban.iview.WithdrawalHistoryView;
import com.obvabex.banban.presenter.WithdrawDataSource;

import java.util.ArrayList;
import java.util.List;

public class WithdrawalHistoryActivity extends SimpleCoreActivity implements WithdrawalHistoryView {

    private WithdrawDataSource presenter;
    private TextView monthView;
    private TextView amountView;
    private PullRefreshLayout refreshLayout;
    private RecyclerView listView;
    private WithdrawHistoryAdapter withdrawalAdapter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_withdrawal_history);
        super.onCreateContent(savedInstanceState);
        monthView = (TextView) findViewById(R.id.tv_month);
        amountView = (TextView) findViewById(R.id.tv_already_withdrawal_amount);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        listView = (RecyclerView) findViewById(R.id.recyclerview);
        listView.setItemAnimator(null);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads from the presenter, so the presenter must exist here; only
        // getPresenter creates it.
        listView.setAdapter(withdrawalAdapter = new WithdrawHistoryAdapter(getActivity(), presenter));
        // Starts the label from the presenter's month so the label and the query agree before any
        // pick.
        monthView.setText(presenter.getSelectedMonth());
        presenter.loadData();
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.withdrawals_record);
        refreshLayout.setOnRefreshListener(refreshListener);
        findViewById(R.id.ll_month).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.ll_month:
                    showMonthPicker();
                    break;
            }
        }
    };

    private void showMonthPicker() {
        // Offers months "1" through "12" as plain strings, with no year.
        List<String> data = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            data.add("" + i);
        }
        SinglePicker<String> picker = new SinglePicker<>(this, data);
        picker.setCanceledOnTouchOutside(false);
        // Preselects the month currently shown in the label.
        picker.setSelectedItem(monthView.getText().toString());
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                setMonth(index, item);
            }

            // Keeps the label and the presenter's month in step, then reloads; the index is
            // unused. For example, picking the third entry (index 2, item "3") shows "3" and
            // queries month "3".
            public void setMonth(int index, String item) {
                monthView.setText(item);
                presenter.setSelectedMonth(item);
                presenter.loadData();
            }
        });
        picker.show();
    }

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pulling down reloads the data; pulling up calls loadMore instead.
            presenter.loadData();
        }

        @Override
        public void onLoading() {
            presenter.loadMore();
        }
    };

    @Override
    public void updateAmount(boolean isload, String amount) {
        // isload is ignored; the total is replaced and the whole list redrawn.
        amountView.setText(amount);
        withdrawalAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are stopped because the finished request may have come from either
        // refresh or load-more.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    protected Presenter getPresenter() {
        if (presenter == null) {
            presenter = new WithdrawDataSource(this);
        }
        return presenter;
    }
}
