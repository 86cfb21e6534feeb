package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of BlacklistActivity; BlacklistDataSource calls it.
 */
public interface BlacklistView extends BaseView {

    void onDataLoaded(boolean isDataChanged);
}
