package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of VoiceWaitDialog; VoiceCallPresenter calls it.
 */
public interface VoiceWaitView extends BaseView {

    void closeView();
}
