package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of AnchorAuthenticationActivity; AnchorAuthenticationPresenter (to be written) calls it.
 */
public interface AnchorAuthenticationView extends BaseView {

    void onSubmitAuditSuccess();
}
