package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of SendGiftFragment; SendGiftPresenter (to be written) calls it.
 */
public interface SendGiftView extends BaseView {

    void updateEmptyState(boolean isEmpty);
}
