/*
 * Empty-state toggle plus per-position actions on the post list: image preview from a start index,
 * a delete prompt, removal and video playback.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.Album;

import java.util.List;

/**
 * View of MyDynamicActivity; DynamicPresenter calls it.
 */
public interface DynamicView extends BaseView {

    void showEmptyView(boolean showEmpty);

    void previewImages(List<Album> images, int position);

    void showDeleteDialog(int position);

    void removeDynamic();

    void playVideo(int position);
}
