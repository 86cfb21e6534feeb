/*
 * Switches the video view into full screen before each playback start and stops the orientation
 * listener so rotation cannot change the mode. Portrait-orientation handling does nothing, and
 * back presses are never consumed here.
 */
package com.obvabex.banban.widget.videoview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

public class FullScreenIjkVideoView extends IjkVideoView {
    public FullScreenIjkVideoView(Context context) {
        super(context);
    }

    public FullScreenIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void startPlay(){
        enterFullScreen();
        super.startPlay();
    }

    public void enterFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // With no hosting activity, neither full screen nor the listener change happens, and
        // startPlay still goes on to play.
        if (activity == null) return;
        startFullScreen();
        mOrientationEventListener.disable();
    }

    public FrameLayout getPlayerContainer(){
        return mPlayerContainer;
    }


    @Override
    protected void onOrientationPortrait(Activity activity) {

    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press to the caller.
        return false;
    }
}
