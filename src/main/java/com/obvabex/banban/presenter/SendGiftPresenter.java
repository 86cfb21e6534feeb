package com.obvabex.banban.presenter;

import com.obvabex.banban.iview.SendGiftView;

/**
 * Pages the gifts the current user sent: ReceivedGiftPresenter's paging under the names that
 * SendGiftFragment calls.
 */
public class SendGiftPresenter extends ReceivedGiftPresenter {

    public SendGiftPresenter(SendGiftView view) {
        super(view, "sent");
    }

    public void refresh() {
        firstPage();
    }

    public void loadMore() {
        nextPage();
    }

    @Override
    protected void onListChanged(boolean noData) {
        ((SendGiftView) getView()).updateEmptyState(noData);
    }
}
