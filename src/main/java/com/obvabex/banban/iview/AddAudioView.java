package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of AddAudioActivity; AddAudioPresenter calls it.
 */
public interface AddAudioView extends BaseView {

    void returnAudioResult(String fileUrl);
}
