/*
 * Pages the current user's withdrawal history for one month, keeping two pieces of shared state:
 * historyPage, the paging cursor, and histories, which collects every page shown. loadData starts
 * over by clearing the cursor's histories and sending it. loadMore sends the cursor again until
 * the server marks the last page. historyCallback checks the old cursor to decide whether to clear
 * the list, then swaps in the answer as the new cursor. A month picked with setSelectedMonth needs
 * loadData, not loadMore, to start from its first page.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.WithdrawHistoryListP;
import com.app.model.protocol.bean.WithdrawHistory;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.WithdrawalHistoryView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Pages the withdrawals of one month of the current year. The month is kept unpadded ("3"), the
 * form the month picker offers.
 */
public class WithdrawDataSource extends BasePresenter {

    private WithdrawalHistoryView view;
    private UserController userController;
    private WithdrawHistoryListP historyPage;
    private List<WithdrawHistory> histories;
    private String year;
    private String selectedMonth;

    /**
     * Null histories on historyPage, set only by loadData, clears the list before the new page is
     * appended.
     */
    private DataCallback<WithdrawHistoryListP> historyCallback = new DataCallback<WithdrawHistoryListP>() {
        @Override
        public void dataCallback(WithdrawHistoryListP result) {
            // Runs before the success check, so the view's pending load ends even when the request
            // fails.
            view.requestDataFinish();
            if (!checkSuccess(result)) return;
            // Tested on the old cursor before the next line replaces it; after the swap this would
            // test the answer instead.
            if (historyPage.getHistories() == null) {
                histories.clear();
            }
            // The answer becomes the cursor, so its isLastPaged decides whether loadMore asks
            // again.
            historyPage = result;
            if (result.getHistories() != null) {
                histories.addAll(result.getHistories());
            }
            // The total comes from the latest page only.
            view.updateAmount(histories.isEmpty(), result.getTotal_amount());
        }
    };

    /**
     * Starts on the current year and month.
     */
    public WithdrawDataSource(WithdrawalHistoryView view) {
        this.view = view;
        userController = MainController.getUserController();
        historyPage = new WithdrawHistoryListP();
        histories = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        year = "" + calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so March gives 2 + 1, which is "3".
        selectedMonth = "" + (calendar.get(Calendar.MONTH) + 1);
    }

    public void loadData() {
        historyPage.setHistories(null);
        historyPage.setYear(year);
        historyPage.setMonth(selectedMonth);
        userController.loadWithdrawHistories(historyPage, historyCallback);
    }

    public void loadMore() {
        if (historyPage.isLastPaged()) {
            view.showToast(R.string.last_page);
            view.requestDataFinish();
        } else {
            // Each answer replaces the cursor, so year and month are set on it again before every
            // request.
            historyPage.setYear(year);
            historyPage.setMonth(selectedMonth);
            userController.loadWithdrawHistories(historyPage, historyCallback);
        }
    }

    public List<WithdrawHistory> getHistories() {
        return histories;
    }

    public WithdrawHistory getHistory(int position) {
        return histories.get(position);
    }

    /**
     * Only stored here; it takes effect on the next loadData.
     */
    public void setSelectedMonth(String month) {
        this.selectedMonth = month;
    }

    public String getSelectedMonth() {
        return selectedMonth;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
