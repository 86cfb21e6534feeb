/*
 * Wraps EvaluatePresenter for the anchor screen: the two public methods forward to load and
 * submit, and the three overrides route the base class's success hooks to AnchorEvaluateView's
 * method names. Because getCommentOptions is what calls load, it has to run before commitEvaluate.
 */
package com.obvabex.banban.presenter;

import com.app.model.protocol.CommentOptionListP;
import com.obvabex.banban.iview.AnchorEvaluateView;

/**
 * Evaluation of the anchor after a call: EvaluatePresenter under the names that
 * AnchorEvaluateActivity calls.
 */
public class AnchorEvaluatePresenter extends EvaluatePresenter {

    private AnchorEvaluateView view;

    public AnchorEvaluatePresenter(AnchorEvaluateView view) {
        super(view);
        this.view = view;
    }

    public void getCommentOptions(String dialogId) {
        load(dialogId);
    }

    public void commitEvaluate(String content, String optionIds, int score) {
        submit(content, optionIds, score);
    }

    @Override
    protected void showOptions(CommentOptionListP options) {
        view.showCommentOptions(options);
    }

    @Override
    protected void onSubmitted() {
        view.onCommitSuccess();
    }

    @Override
    protected void onFollowed() {
        view.onFollowSuccess();
    }
}
