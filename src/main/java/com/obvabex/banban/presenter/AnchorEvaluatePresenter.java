package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.DialogController;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.protocol.CommentOptionListP;
import com.app.model.protocol.GeneralResultP;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.AnchorEvaluateView;

/**
 * Evaluation of the anchor after a call (AnchorEvaluateActivity): score, options and a text.
 * getCommentOptions must run first: it keeps the dialog id that commitEvaluate sends.
 */
public class AnchorEvaluatePresenter extends BasePresenter {

    private AnchorEvaluateView view;
    private DialogController dialogController;
    private String dialogId;

    public AnchorEvaluatePresenter(AnchorEvaluateView view) {
        this.view = view;
        dialogController = MainController.getDialogController();
    }

    public void getCommentOptions(String dialogId) {
        this.dialogId = dialogId;
        dialogController.loadCommentOptions(dialogId, new DataCallback<CommentOptionListP>() {
            @Override
            public void dataCallback(CommentOptionListP result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                view.showCommentOptions(result);
            }
        });
    }

    /**
     * optionIds is the "id1,id2," string of the selected options; score is the whole star rating.
     */
    public void commitEvaluate(String content, String optionIds, int score) {
        dialogController.comment(dialogId, content, optionIds, score, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                view.onCommitSuccess();
            }
        });
    }

    public void follow(String userId) {
        MainController.getUserController().followUser(userId, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                view.onFollowSuccess();
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
