package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of CallRecordActivity; CallRecordPresenter2 calls it.
 */
public interface CallRecordView extends BaseView {

    void updateEmptyView(boolean show);

    void openPartnerDetail(int position);

    void dialRecord(int position);
}
