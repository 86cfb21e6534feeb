/*
 * Loads the diamond history for one year and month, page by page, into a list that the view reads,
 * and passes the month's diamond total to the view with each successful reply. The year and month
 * are taken from DateUtils at construction. setMonth changes only the month, and the new value
 * applies from the next refresh or loadMore. The held page object is sent with each request and
 * replaced by the reply. refresh nulls the page's histories so that the callback clears the list
 * before appending.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.DiamondHistoryListP;
import com.app.model.protocol.bean.DiamondHistory;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.DiamondHistoryView;
import com.obvabex.banban.uils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class DiamondHistoryPresenter extends BasePresenter {

    /**
     * This callback can be declared above the fields it uses because it reads them only when a
     * reply arrives, which is after the constructor has run.
     */
    private DataCallback<DiamondHistoryListP> historyCallback = new DataCallback<DiamondHistoryListP>() {
        @Override
        public void dataCallback(DiamondHistoryListP beans) {
            view.requestDataFinish();
            if (checkResponse(beans, true)) {
                if (beans.getError() == 0) {
                    if (historyPage.getHistories() == null) {
                        histories.clear();
                    }
                    historyPage = beans;

                    if (beans.getHistories() != null) {
                        histories.addAll(beans.getHistories());
                    }
                    // The empty flag covers every loaded entry, while the month total comes from
                    // the latest reply alone.
                    view.showIncome(histories.isEmpty(), beans.getMonth_diamond());
                }else {
                    view.showToast(beans.getError_reason());
                }
            }
        }
    };
    private UserController userController;
    private DiamondHistoryListP historyPage;
    private List<DiamondHistory> histories;
    private DiamondHistoryView view;
    private String year;
    private String month;

    public DiamondHistoryPresenter(DiamondHistoryView view) {
        this.view = view;
        userController = MainController.getUserController();
        historyPage = new DiamondHistoryListP();
        histories = new ArrayList<>();
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
    }

    public void refresh() {
        historyPage.setHistories(null);
        historyPage.setYear(year);
        historyPage.setMonth(month);
        userController.loadDiamondHistory(historyPage, historyCallback);
    }

    public void loadMore() {
        if (historyPage.isLastPaged()) {
            view.showToast(R.string.last_page);
            view.requestDataFinish();
        }else {
            // Year and month are written again before each page request because the held page is
            // now the previous reply, so the request carries them whatever that reply held.
            historyPage.setYear(year);
            historyPage.setMonth(month);
            userController.loadDiamondHistory(historyPage, historyCallback);
        }
    }

    public List<DiamondHistory> getHistories() {
        return histories;
    }

    public DiamondHistory getHistory(int position) {
        return histories.get(position);
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMonth() {
        return month;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
