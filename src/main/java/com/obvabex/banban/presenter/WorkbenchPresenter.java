/*
 * Loads the anchor's properties and fetches price options by key to open the voice or the chat
 * price dialog. It sends each setting through updateProperties, with only that setting's own
 * argument filled. Every update shares one callback, which tells the view to reset when the answer
 * fails the check or carries a nonzero error.
 */
package com.obvabex.banban.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserOptionListP;
import com.app.model.protocol.bean.Property;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.WorkbenchView;

/**
 * Anchor workbench: loads the properties, offers the price choices and saves each change on its
 * own.
 */
public class WorkbenchPresenter extends BasePresenter {

    private WorkbenchView view;
    private UserController userController;

    /**
     * Shared by every update. A refused change is toasted and the view is told to reset.
     */
    private DataCallback<GeneralResultP> updateCallback = new DataCallback<GeneralResultP>() {
        @Override
        public void dataCallback(GeneralResultP result) {
            // An answer that fails checkResponse also resets the view, with no toast here.
            if (!checkResponse(result, true)) {
                view.onReset();
                return;
            }
            // An answer can pass checkResponse and still carry an error code. A nonzero code shows
            // the server's reason and resets the view. Success leaves the view untouched.
            if (result.getError() != 0) {
                view.showToast(result.getError_reason());
                view.onReset();
            }
        }
    };

    public WorkbenchPresenter(WorkbenchView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public void loadData() {
        userController.loadProperties(new DataCallback<Property>() {
            @Override
            public void dataCallback(Property result) {
                if (!checkSuccess(result)) return;
                view.bindProperty(result);
            }
        });
    }

    /**
     * key is "dialog_price_diamond_per_minute" (voice) or "chat_price_diamond" (chat).
     */
    public void requestPriceOptions(final String key) {
        userController.loadPrices(key, new DataCallback<UserOptionListP>() {
            @Override
            public void dataCallback(UserOptionListP result) {
                if (!checkSuccess(result)) return;
                // A null list opens no dialog.
                if (result.getList() == null) return;
                // Any key other than the voice key opens the chat dialog.
                if (TextUtils.equals(key, "dialog_price_diamond_per_minute")) {
                    view.showVoicePriceDialog(result.getList());
                } else {
                    view.showChatPriceDialog(result.getList());
                }
            }
        });
    }

    public void updateVoicePrice(String price) {
        // Each setter fills only its own argument. The others get "" or -1, the same values every
        // setter passes for the fields it does not set. No setter here sets the fifth argument.
        userController.updateProperties(price, "", -1, -1, -1, updateCallback);
    }

    public void updateChatPrice(String price) {
        userController.updateProperties("", price, -1, -1, -1, updateCallback);
    }

    public void setOnlyVipChat(boolean onlyVipChat) {
        // true is sent as 1 and false as 0; setReceiveOnlineNotify encodes its flag the same way.
        userController.updateProperties("", "", onlyVipChat ? 1 : 0, -1, -1, updateCallback);
    }

    public void setReceiveOnlineNotify(boolean receive) {
        userController.updateProperties("", "", -1, receive ? 1 : 0, -1, updateCallback);
    }

    public User getUser() {
        return userController.getUser();
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
