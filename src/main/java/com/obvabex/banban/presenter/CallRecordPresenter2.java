/*
 * Pages through the user's call history and keeps the loaded records in one list for the screen.
 * refresh and loadMore both pass the same CallRecordListP to fetchDialogHistories. The shared
 * callback then replaces that object with the server's result, so it carries the paging state for
 * the next loadMore. A null dialogs list on the current query object marks a refresh, and the
 * callback clears the records before appending. The position-based helpers read from this same
 * list.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.ChatController;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.CallRecordListP;
import com.app.model.protocol.bean.CallRecord;
import com.app.model.protocol.bean.User;
import com.app.iview.BaseView;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.CallRecordView;

import java.util.ArrayList;
import java.util.List;

public class CallRecordPresenter2 extends BasePresenter {

    private CallRecordView view;
    private ChatController controller;
    private List<CallRecord> records;
    private CallRecordListP recordList;

    public CallRecordPresenter2(CallRecordView callRecordView) {
        this.view = callRecordView;
        recordList = new CallRecordListP();
        records = new ArrayList<>();
        controller = MainController.getChatController();
    }

    public void refresh() {
        // Nulling the dialogs is the refresh marker: the callback sees it and clears the old
        // records before adding the new page.
        recordList.setDialogs(null);
        controller.fetchDialogHistories(recordList,callback);
    }

    public void loadMore() {
        // isLastPaged is read from the last result stored in recordList. On the last page no
        // request is sent, and the screen gets a toast and the end of its loading state.
        if (recordList.isLastPaged()){
            view.showToast(R.string.last_page);
            view.requestDataFinish();
        } else {
            controller.fetchDialogHistories(recordList,callback);
        }
    }

    public void openRecord(int position) {
        view.openPartnerDetail(position);
    }

    public User getUser() {
        return MainController.getUserController().getUser();
    }

    /**
     * Asks the screen for the microphone; once granted it calls the record's partner (callUser).
     */
    public void dialRecord(int position) {
        view.dialRecord(position);
    }

    /**
     * The other side of the record: the sender, or the receiver when the user sent the call.
     */
    public String getPartnerId(int position) {
        // Example: sender A, receiver B. If the user is A, the ids match and B is returned; if the
        // user is B, A is returned. An out-of-range position throws from List.get.
        String partnerId = getRecord(position).getSender().getId();
        if (partnerId.equals(getUser().getId())) {
            partnerId = getRecord(position).getReceiver().getId();
        }
        return partnerId;
    }

    public List<CallRecord> getRecords() {
        return records;
    }

    public CallRecord getRecord(int position) {
        return records.get(position);
    }

    private DataCallback<CallRecordListP> callback = new DataCallback<CallRecordListP>() {
        @Override
        public void dataCallback(CallRecordListP result) {
            // Ends the loading state before any check, so it also stops when the response fails.
            view.requestDataFinish();
            if (!checkResponse(result,true))return;
            if (result.getError() != 0) {
                view.showToast(result.getError_reason());
                return;
            }
            // Checked before recordList is overwritten on the next line, since afterwards it holds
            // the result and the marker is gone.
            if (recordList.getDialogs() == null){
                records.clear();
            }
            // The result becomes the query object for the next loadMore and carries the paging
            // state the server returned.
            recordList = result;
            if (result.getDialogs() != null){
                records.addAll(result.getDialogs());
            }
            view.updateEmptyView(records.isEmpty());
        }
    };

    @Override
    public BaseView getView() {
        return view;
    }
}
