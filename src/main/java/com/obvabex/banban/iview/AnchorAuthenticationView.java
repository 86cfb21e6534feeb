package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of AnchorAuthenticationActivity; AnchorAuthenticationPresenter calls it.
 */
public interface AnchorAuthenticationView extends BaseView {

    void onSubmitAuditSuccess();
}
