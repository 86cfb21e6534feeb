package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of EditNicknameActivity; NicknamePresenter calls it.
 */
public interface EditNicknameView extends BaseView {

    void onSaveSuccess();
}
