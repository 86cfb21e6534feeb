package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of BeautySelectionActivity; BeautyDataSource calls it.
 */
public interface BeautySelectionView extends BaseView {

    void onDataLoaded(boolean isDataChanged);

    void onSayHelloSuccess();
}
