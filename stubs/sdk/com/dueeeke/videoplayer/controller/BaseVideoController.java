// Stand-in for the dueeeke video player's BaseVideoController (library not served by any registry): the overlay of a
// video view, told the play state (BaseIjkVideoView.STATE_*) and the player state (PLAYER_*).
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BaseVideoController extends FrameLayout {

    /** the controller's own views (built by the subclass) */
    protected View mControllerView;
    protected MediaPlayerControl mMediaPlayer;
    protected boolean mIsLocked;
    protected boolean mShowing;
    protected int mCurrentPlayState;
    protected int mCurrentPlayerState;

    /**
     * These constructors only hand off to FrameLayout, whereas the library's base constructor
     * inflates the subclass's getLayoutId() layout into mControllerView; here nothing is inflated.
     */
    public BaseVideoController(Context context) {
        super(context);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    public void setPlayState(int playState) {
        mCurrentPlayState = playState;
    }

    public void setPlayerState(int playerState) {
        mCurrentPlayerState = playerState;
    }

    public void setLocked(boolean locked) {
        mIsLocked = locked;
    }

    public void show() {
        mShowing = true;
    }

    public void hide() {
        mShowing = false;
    }

    protected void doPauseResume() {
        if (mMediaPlayer == null) {
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
        }
    }

    protected void doStartStopFullScreen() {
        if (mMediaPlayer == null) {
            return;
        }
        if (mMediaPlayer.isFullScreen()) {
            mMediaPlayer.stopFullScreen();
        } else {
            mMediaPlayer.startFullScreen();
        }
    }
}
