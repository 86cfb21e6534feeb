/*
 * Server calls for the full-screen video screen, which keeps the posts itself and updates them
 * from each result. like and unlike share one callback builder whose flag picks the success
 * method. Play counting checks the response without showing failures. A follow is reported through
 * markAllFollowed. The voice call reuses startTransition, and the incoming-call handling comes
 * from TransitionPresenter.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Like;
import com.app.model.protocol.bean.Play;
import com.obvabex.banban.iview.TikTokView;

/**
 * Full-screen video posts: like/unlike, play count, follow the poster, voice call; pauses the
 * video when a call comes in. The posts themselves are held by the screen.
 */
public class TikTokPresenter extends TransitionPresenter {

    private TikTokView view;
    private UserController userController;

    public TikTokPresenter(TikTokView view) {
        super(view);
        this.view = view;
        userController = MainController.getUserController();
    }

    public void like(String feedId) {
        userController.likeFeed(feedId, likeCallback(true));
    }

    public void unlike(String feedId) {
        userController.unlikeFeed(feedId, likeCallback(false));
    }

    /**
     * liked chooses the view method: true sends a successful result to onLikeSuccess, false to
     * onUnlikeSuccess; the Like result is passed on in both cases.
     */
    private DataCallback<Like> likeCallback(final boolean liked) {
        return new DataCallback<Like>() {
            @Override
            public void dataCallback(Like result) {
                if (!checkSuccess(result)) return;
                if (liked) {
                    view.onLikeSuccess(result);
                } else {
                    view.onUnlikeSuccess(result);
                }
            }
        };
    }

    /**
     * Counted in the background: a failure is not shown.
     */
    public void addPlayCount(String feedId) {
        userController.playFeed(feedId, new DataCallback<Play>() {
            @Override
            public void dataCallback(Play result) {
                // checkResponse with false is used here instead of checkSuccess, and the error
                // code is then tested separately, so only a response whose error is 0 reaches
                // onPlayCounted.
                if (!checkResponse(result, false) || result.getError() != 0) return;
                view.onPlayCounted(result);
            }
        });
    }

    public void followUser(String userId) {
        userController.followUser(userId, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkSuccess(result)) return;
                // The view receives no user id, so it must find the posts to mark by itself.
                view.markAllFollowed();
            }
        });
    }

    /**
     * 语音通话: 呼叫成功后打开通话界面
     */
    public void startVoiceCall(String userId) {
        startTransition(userId);
    }
}
