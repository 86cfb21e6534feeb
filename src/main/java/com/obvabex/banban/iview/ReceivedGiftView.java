package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of ReceivedGiftFragment; ReceivedGiftPresenter calls it.
 */
public interface ReceivedGiftView extends BaseView {

    void onListChanged(boolean noData);
}
