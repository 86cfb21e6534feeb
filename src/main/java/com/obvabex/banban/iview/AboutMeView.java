package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of AboutMeActivity; UpdatePresenter calls it.
 */
public interface AboutMeView extends BaseView {

    void setRedPointVisible(boolean visible);
}
