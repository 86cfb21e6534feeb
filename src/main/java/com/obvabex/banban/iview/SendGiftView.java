package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of SendGiftFragment; SendGiftPresenter calls it.
 */
public interface SendGiftView extends BaseView {

    void updateEmptyState(boolean isEmpty);
}
