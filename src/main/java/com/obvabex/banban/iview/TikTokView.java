/*
 * Adds to the full-screen play view the callbacks that report follow, like, unlike and play-count
 * results from the server.
 */
package com.obvabex.banban.iview;

import com.app.model.protocol.bean.Like;
import com.app.model.protocol.bean.Play;

/**
 * View of TikTokActivity; TikTokPresenter calls it.
 */
public interface TikTokView extends TransitionView {

    void markAllFollowed();

    void onLikeSuccess(Like like);

    void onUnlikeSuccess(Like like);

    void onPlayCounted(Play play);
}
