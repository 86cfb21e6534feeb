/*
 * Callbacks the presenter drives: media item clicks by position, list refresh with a click flag,
 * finishing with a result, and media count changes.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of AddDynamicActivity; AddDynamicPresenter calls it.
 */
public interface AddDynamicView extends BaseView {

    void onMediaItemClick(int position);

    void refreshMediaList(boolean isClick);

    void finishWithResult();

    void onMediaCountChanged(int mediaCount);
}
