package com.app.model.protocol;

import com.app.model.protocol.bean.WithdrawHistory;

import java.util.List;

/**
 * One page of the withdrawals of a month. year and month are sent with the request; total_amount
 * is the month's withdrawn sum.
 */
public class WithdrawHistoryListP extends BaseListProtocol {
    private String year;
    private String month;
    private String total_amount;
    private List<WithdrawHistory> histories;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public List<WithdrawHistory> getHistories() {
        return histories;
    }

    public void setHistories(List<WithdrawHistory> histories) {
        this.histories = histories;
    }
}
