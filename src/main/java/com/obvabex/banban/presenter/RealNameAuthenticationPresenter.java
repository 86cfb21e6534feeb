/*
 * Loads and submits the identity check for the current user. load and uploadIdCard share one
 * callback, so a fetched state and the state returned after an upload are handled the same way. On
 * success the result is copied into the stored user and then shown. The upload takes two file
 * paths, holdPath first and facePath second.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.UploadIdCard;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.RealNameAuthenticationView;

/**
 * 实名认证: the current state, and uploading the two photos. The state is copied into the current
 * user (idcard_auth / idcard_auth_text), which the anchor screen reads.
 */
public class RealNameAuthenticationPresenter extends BasePresenter {

    private RealNameAuthenticationView view;
    private UserController userController;

    public RealNameAuthenticationPresenter(RealNameAuthenticationView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public void load() {
        userController.loadIdCard(idCardCallback);
    }

    public void uploadIdCard(String holdPath, String facePath) {
        userController.uploadIdCard(holdPath, facePath, idCardCallback);
    }

    private DataCallback<UploadIdCard> idCardCallback = new DataCallback<UploadIdCard>() {
        @Override
        public void dataCallback(UploadIdCard idCard) {
            // On failure nothing is copied, so the stored user keeps its previous auth state and
            // the view gets no result.
            if (checkSuccess(idCard)) {
                // The stored user is updated before the view is told, so anything reading the user
                // from showIdCardResult on already sees the new state.
                userController.getUser().setIdcard_auth(idCard.getAuth());
                userController.getUser().setIdcard_auth_text(idCard.getDescription());
                view.showIdCardResult(idCard);
            }
        }
    };

    @Override
    public BaseView getView() {
        return view;
    }
}
