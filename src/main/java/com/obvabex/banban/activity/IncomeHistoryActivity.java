/*
 * Lists diamond income for a chosen month with a total, backed by a DiamondHistoryPresenter that
 * keeps the month and the loaded rows. Creation shows the presenter's month and loads the first
 * page. Pull-down reloads, pull-up asks for the next page, and picking a month sets it on the
 * presenter and reloads. showIncome updates the total and redraws the list, and requestDataFinish
 * closes both refresh indicators.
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
import com.obvabex.banban.adapter.IncomeHistoryAdapter;
import com.obvabex.banban.iview.DiamondHistoryView;
import com.obvabex.banban.presenter.DiamondHistoryPresenter;

import java.util.ArrayList;
import java.util.List;

public class IncomeHistoryActivity extends SimpleCoreActivity implements DiamondHistoryView {
    private DiamondHistoryPresenter presenter;
    private TextView monthText;
    private TextView incomeText;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private IncomeHistoryAdapter incomeAdapter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_income_history);
        super.onCreateContent(savedInstanceState);
        monthText = findViewById(R.id.tv_month);
        incomeText = findViewById(R.id.tv_diamonds_income);
        refreshLayout = findViewById(R.id.prl);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the presenter, so a single notifyDataSetChanged in showIncome is
        // enough to show new rows.
        recyclerView.setAdapter(incomeAdapter = new IncomeHistoryAdapter(getActivity(),presenter));

        // The label is set from the presenter before the first refresh, so it shows the month that
        // load uses.
        monthText.setText(presenter.getMonth());
        presenter.refresh();
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.my_income);

        refreshLayout.setOnRefreshListener(refreshListener);
        findViewById(R.id.ll_month).setOnClickListener(clickListener);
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

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.ll_month:
                    {//选择月份
                        showMonthPicker();
                    }
                    break;
            }
        }
    };

    private void showMonthPicker() {
        List<String> list = new ArrayList<>();
        // The months are the plain strings "1" to "12", with no leading zero.
        for (int i=1; i<=12; i++) {
            list.add(i+"");
        }
        SinglePicker<String> picker = new SinglePicker<>(this, list);
        // The picker cannot be dismissed by tapping outside it.
        picker.setCanceledOnTouchOutside(false);
        // Preselects the entry equal to the label's text; a match exists only when the label holds
        // one of those twelve strings.
        picker.setSelectedItem(monthText.getText().toString());
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String month) {
                monthText.setText(month);
                presenter.setMonth(month);
                // Changing the month reloads from the first page rather than appending.
                presenter.refresh();
            }
        });
        picker.show();
    }

    @Override
    public void showIncome(boolean isRefresh, String totalIncome) {
        incomeText.setText(totalIncome);
        // The whole list is redrawn whether the data came from a refresh or a load-more; isRefresh
        // is not read.
        incomeAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are completed because this callback does not say which kind of request
        // finished.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    protected Presenter getPresenter() {
        if (presenter == null)
            presenter = new DiamondHistoryPresenter(this);
        return presenter;
    }
}
