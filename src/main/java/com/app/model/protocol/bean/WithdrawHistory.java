package com.app.model.protocol.bean;

/**
 * One withdrawal request. status is its state (0 to 4) and status_text the label; created_at
 * is in seconds since the epoch.
 */
public class WithdrawHistory {
    private String amount;
    private int status;
    private String status_text;
    private long created_at;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }
}
