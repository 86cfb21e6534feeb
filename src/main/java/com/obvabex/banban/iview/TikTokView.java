package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.Like;
import com.app.model.protocol.bean.Play;

/**
 * View of TikTokActivity; TikTokPresenter (to be written) calls it.
 */
public interface TikTokView extends BaseView {

    void markAllFollowed();

    void onLikeSuccess(Like like);

    void onUnlikeSuccess(Like like);

    void onPlayCounted(Play play);

    void pauseVideo();
}
