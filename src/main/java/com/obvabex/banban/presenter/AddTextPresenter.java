/*
 * Sends typed text as a text/normal chat-assistant message with no media URL and a length of 0.
 * Only after the server accepts it does the same text go back to the view.
 */
package com.obvabex.banban.presenter;

import com.app.controller.ChatAssistantController;
import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.ChatAssistant;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.AddTextView;

/**
 * Saves a text reply of the chat assistant, then hands the text back to the assistant screen.
 */
public class AddTextPresenter extends BasePresenter {

    private AddTextView view;
    private ChatAssistantController controller;

    public AddTextPresenter(AddTextView view) {
        this.view = view;
        controller = MainController.getChatAssistantController();
    }

    /**
     * content is final so the callback can return exactly what was saved; on failure the view gets
     * nothing from here.
     */
    public void saveText(final String content) {
        controller.sendMessage("text/normal", content, "", 0, new DataCallback<ChatAssistant>() {
            @Override
            public void dataCallback(ChatAssistant result) {
                if (!checkSuccess(result)) return;
                view.returnText(content);
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
