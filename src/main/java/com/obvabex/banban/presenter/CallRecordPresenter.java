/*
 * Loads pages of rejected call dialogs into a list that the view reads through getRecords and
 * getRecord, and it also places voice calls. refresh and loadMore both send the held page object
 * to the chat controller with one shared callback. That callback replaces the held page with the
 * server's reply, so the next loadMore request carries whatever paging state the reply holds.
 * refresh marks a restart by nulling the page's dialogs, and the callback reads that as a signal
 * to clear the list before appending.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.DialogController;
import com.app.controller.MainController;
import com.app.controller.ChatController;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.CallRecordListP;
import com.app.model.protocol.bean.CallRecord;
import com.app.model.protocol.bean.VoiceDialog;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.MissedCallView;

import java.util.ArrayList;
import java.util.List;

public class CallRecordPresenter extends BasePresenter {

    private ChatController recordController;
    private CallRecordListP recordPage;
    private List<CallRecord> records;
    private MissedCallView view;
    private DialogController dialogController;


    /**
     * Serves both refresh and loadMore. requestDataFinish is called before the reply is checked,
     * so the view can end its loading state even when the response is rejected or carries an
     * error.
     */
    private DataCallback<CallRecordListP> recordCallback = new DataCallback<CallRecordListP>() {
        @Override
        public void dataCallback(CallRecordListP beans) {
            view.requestDataFinish();
            if (checkResponse(beans, true)) {
                if (beans.getError() == 0) {
                    // A null dialog list on the held page is the restart marker that refresh sets.
                    // After a successful reply the held page is the reply itself, so later loads
                    // append to the list instead of clearing it.
                    if (recordPage.getDialogs() == null) {
                        records.clear();
                    }
                    recordPage = beans;
                    if (beans.getDialogs() != null) {
                        records.addAll(beans.getDialogs());
                    }
                    // The empty flag reflects the whole accumulated list, not only this page.
                    view.showEmptyView(records.isEmpty());
                }else {
                    view.showToast(beans.getError_reason());
                }
            }
        }
    };

    public CallRecordPresenter(MissedCallView view) {
        this.view = view;
        recordPage = new CallRecordListP();
        records = new ArrayList<>();
        recordController = MainController.getChatController();
        dialogController = MainController.getDialogController();
    }

    public void refresh() {
        // Nulling the dialogs before the request is what makes the callback drop the old records
        // when the reply arrives.
        recordPage.setDialogs(null);
        recordController.fetchRejectedDialogs(recordPage, recordCallback);
    }

    public void loadMore() {
        // On the last page no request is sent, so requestDataFinish is called here instead of in
        // the callback.
        if (recordPage.isLastPaged()) {
            view.showToast(R.string.last_page);
            view.requestDataFinish();
        }else {
            recordController.fetchRejectedDialogs(recordPage, recordCallback);
        }
    }

    /**
     * Asks the dialog controller to call the given phone number. On success the returned dialog
     * goes to the main controller, which opens the voice dialog screen; on error the reason is
     * shown as a toast.
     */
    public void dial(String phone) {
        dialogController.dial(phone, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog dialog) {
                if (checkResponse(dialog, true)) {
                    // Unlike the list callback, this runs only after checkResponse accepts the
                    // response.
                    view.requestDataFinish();
                    if (dialog.getError() == 0) {
                        MainController.getInstance().openVoiceDialog(dialog);
                    }else {
                        view.showToast(dialog.getError_reason());
                    }
                }
            }
        });
    }

    /**
     * Dialling back and opening the caller's page are left to the view; the records list here
     * is not changed.
     */
    public void dialRecord(int position) {
        view.setSelectedPosition(position);
    }

    public void openRecord(int position) {
        view.openUserDetail(position);
    }

    public List<CallRecord> getRecords() {
        return records;
    }

    public CallRecord getRecord(int position) {
        // Reads the shared list directly, so a position outside it throws
        // IndexOutOfBoundsException.
        return records.get(position);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
