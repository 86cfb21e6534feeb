/*
 * Lets the presenter toggle the empty placeholder of a user's post list and pass row taps and
 * album previews to the screen.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.Album;

import java.util.List;

/**
 * View of UserDynamicFragment; UserDynamicPresenter calls it.
 */
public interface UserDynamicView extends BaseView {

    void updateEmptyState(boolean isEmpty);

    void onItemClick(int position);

    void previewAlbums(List<Album> list, int position);
}
