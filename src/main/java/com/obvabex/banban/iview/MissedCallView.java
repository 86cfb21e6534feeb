package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of MissedCallActivity; CallRecordPresenter calls it.
 */
public interface MissedCallView extends BaseView {

    void showEmptyView(boolean show);

    void setSelectedPosition(int position);

    void openUserDetail(int index);
}
