package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of WhoLookMyActivity; WhoLookDataSource (to be written) calls it.
 */
public interface WhoLookMyView extends BaseView {

    void refreshAdapter(boolean isRefresh);

    void openUserDetail(int position);
}
