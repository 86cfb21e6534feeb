package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of GiftListActivity; GiftListPresenter calls it.
 */
public interface GiftListView extends BaseView {

    void onGiftSelected(int position);
}
