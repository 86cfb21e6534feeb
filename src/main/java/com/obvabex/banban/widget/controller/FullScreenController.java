/*
 * Strips the standard video controller down for full-screen-only playback. Taps on the lock,
 * play/replay and back views are routed to their actions. Once the player reports full-screen
 * state, the controller locks itself and hides the full-screen button. Every play-state change
 * hides the loading view, bottom progress and title and turns gestures off, and each show() hides
 * the lock view again.
 */
package com.obvabex.banban.widget.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.app.util.Logger;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.BaseIjkVideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;
import com.obvabex.banban.R;

public class FullScreenController extends StandardVideoController {
    public FullScreenController(Context context) {
        super(context);
    }

    public FullScreenController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lock) {
            doLockUnlock();
        } else if (id == R.id.iv_play || id == R.id.iv_replay) {
            doPauseResume();
        } else if (id == R.id.back) {
            // Back closes the hosting activity found from the context, instead of only leaving
            // full screen.
            PlayerUtils.scanForActivity(getContext()).finish(); //退出
        }
    }

    @Override
    public void setPlayerState(int playerState) {
        // The base state handling runs first, so the lock flag and the hidden button set below
        // take effect after it.
        super.setPlayerState(playerState);
        if (playerState == BaseIjkVideoView.PLAYER_FULL_SCREEN) {
            // Locks the controller once the full-screen state is reported.
            mIsLocked = true;
            Logger.debug("tovek","全屏播放:" + playerState);
            mFullScreenButton.setVisibility(GONE);
        }
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        // This runs after the base call, so these views stay hidden whatever the base class set
        // for the new state.
        findControllerView(R.id.loading).setVisibility(GONE);
        mBottomProgress.setVisibility(GONE);
        mTitle.setVisibility(GONE);
        mIsGestureEnabled = false;
    }

    @Override
    public void show() {
        super.show();
        // This is hidden after super.show(), so the lock view stays hidden each time the controls
        // appear.
        findControllerView(R.id.lock).setVisibility(GONE);
    }

    public ImageView getStartPlayImageView(){
        return (ImageView) mControllerView.findViewById(R.id.start_play);
    }

    /**
     * The return type is inferred from the caller, so asking for the wrong view type fails with
     * ClassCastException at the call site.
     */
    public final <T extends View> T findControllerView(int id) {
        return mControllerView.findViewById(id);
    }
}
