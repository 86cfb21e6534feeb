package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of MyAlbumActivity; MyAlbumPresenter calls it.
 */
public interface MyAlbumView extends BaseView {

    void showAlbumMenu(int index);

    void updateSaveButton(boolean enable);
}
