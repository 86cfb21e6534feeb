package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of MailboxFragment; PlainPresenter calls it.
 */
public interface MailboxView extends BaseView {
}
