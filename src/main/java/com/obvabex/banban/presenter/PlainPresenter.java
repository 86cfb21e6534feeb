/*
 * Binds a mailbox view to the presenter base class and adds no behaviour beyond returning that
 * view from getView.
 */
package com.obvabex.banban.presenter;

import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.MailboxView;

public class PlainPresenter extends BasePresenter {

    private MailboxView view;

    public PlainPresenter(MailboxView view) {
        this.view = view;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
