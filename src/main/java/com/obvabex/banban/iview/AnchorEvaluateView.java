/*
 * Receives the loaded comment options as a CommentOptionListP and separate success callbacks for
 * committing the evaluation and for following.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.CommentOptionListP;

/**
 * View of AnchorEvaluateActivity; AnchorEvaluatePresenter calls it.
 */
public interface AnchorEvaluateView extends BaseView {

    void showCommentOptions(CommentOptionListP result);

    void onCommitSuccess();

    void onFollowSuccess();
}
