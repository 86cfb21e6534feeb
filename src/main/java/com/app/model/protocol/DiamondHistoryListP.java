package com.app.model.protocol;

import com.app.model.protocol.bean.DiamondHistory;

import java.util.List;

/**
 * One page of the diamond income of a month. year and month are sent with the request;
 * month_diamond is the month's total.
 */
public class DiamondHistoryListP extends BaseListProtocol {
    private String year;
    private String month;
    private String month_diamond;
    private List<DiamondHistory> histories;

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

    public String getMonth_diamond() {
        return month_diamond;
    }

    public void setMonth_diamond(String month_diamond) {
        this.month_diamond = month_diamond;
    }

    public List<DiamondHistory> getHistories() {
        return histories;
    }

    public void setHistories(List<DiamondHistory> histories) {
        this.histories = histories;
    }
}
