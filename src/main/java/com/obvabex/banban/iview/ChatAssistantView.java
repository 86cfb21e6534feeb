package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of ChatAssistantActivity; ChatAssistantPresenter calls it.
 */
public interface ChatAssistantView extends BaseView {

    void showEmpty(boolean refreshAll);

    void showAddContentDialog(int position);

    void playAudio(int position);
}
