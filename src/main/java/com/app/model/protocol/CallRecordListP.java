/*
 * Carries one page of past calls; paging comes from BaseListProtocol, and getDialogs returns the
 * list as set, not a copy.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.CallRecord;

import java.util.List;

/**
 * One page of call records.
 */
public class CallRecordListP extends BaseListProtocol {
    private List<CallRecord> dialogs;

    public List<CallRecord> getDialogs() {
        return dialogs;
    }

    public void setDialogs(List<CallRecord> dialogs) {
        this.dialogs = dialogs;
    }
}
