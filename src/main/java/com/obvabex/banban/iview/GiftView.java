package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.Gift;

/**
 * View of GiftDialog; GiftSendPresenter calls it.
 */
public interface GiftView extends BaseView {

    void showGiftPages(long diamond);

    void onGiftChanged(Gift gift);
}
