/*
 * Loads the comment options for a finished call, then sends the rating and comment for that same
 * call, and can follow the other user. submit and follow share one success callback whose flag
 * picks which hook runs. The three protected hooks cast the view to EvaluateView, so a subclass
 * built with another view type must override all of them, as AnchorEvaluatePresenter does.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.DialogController;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.protocol.CommentOptionListP;
import com.app.model.protocol.GeneralResultP;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.EvaluateView;

/**
 * Evaluation of the other party after a call (UserEvaluateActivity; AnchorEvaluatePresenter for
 * AnchorEvaluateActivity). load must run first: it keeps the dialog id that submit sends.
 */
public class EvaluatePresenter extends BasePresenter {

    private BaseView view;
    private DialogController dialogController;
    private String dialogId;

    public EvaluatePresenter(EvaluateView view) {
        this((BaseView) view);
    }

    /**
     * Takes any BaseView so a subclass can pass a view that is not an EvaluateView.
     */
    protected EvaluatePresenter(BaseView view) {
        this.view = view;
        dialogController = MainController.getDialogController();
    }

    public void load(String dialogId) {
        this.dialogId = dialogId;
        dialogController.loadCommentOptions(dialogId, new DataCallback<CommentOptionListP>() {
            @Override
            public void dataCallback(CommentOptionListP result) {
                if (!checkSuccess(result)) return;
                showOptions(result);
            }
        });
    }

    /**
     * optionIds is the "id1,id2," string of the selected options; score is the whole star rating.
     */
    public void submit(String content, String optionIds, int score) {
        dialogController.comment(dialogId, content, optionIds, score, doneCallback(true));
    }

    public void follow(String userId) {
        MainController.getUserController().followUser(userId, doneCallback(false));
    }

    /**
     * A true flag routes success to onSubmitted and false to onFollowed; a failed result reaches
     * neither.
     */
    private DataCallback<GeneralResultP> doneCallback(final boolean submitted) {
        return new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkSuccess(result)) return;
                if (submitted) {
                    onSubmitted();
                } else {
                    onFollowed();
                }
            }
        };
    }

    /**
     * The view calls, which AnchorEvaluateView names differently.
     */
    protected void showOptions(CommentOptionListP options) {
        ((EvaluateView) view).showEvaluate(options);
    }

    protected void onSubmitted() {
        ((EvaluateView) view).onSubmitSuccess();
    }

    protected void onFollowed() {
        ((EvaluateView) view).hideFollowView();
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
