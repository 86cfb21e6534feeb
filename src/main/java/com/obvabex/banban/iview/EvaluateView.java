/*
 * Shows evaluation options from a CommentOptionListP, reports a successful submit, and hides the
 * follow control.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.CommentOptionListP;

/**
 * View of UserEvaluateActivity; EvaluatePresenter calls it.
 */
public interface EvaluateView extends BaseView {

    void showEvaluate(CommentOptionListP p);

    void onSubmitSuccess();

    void hideFollowView();
}
