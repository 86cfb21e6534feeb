/*
 * Plays the video URL of the Dynamic passed as this screen's parameter full screen, looping and
 * center-cropped, with a back button layered over the player. The view is built in code rather
 * than set from a layout. onPause pauses playback, onDestroy releases the player, and pauseVideo
 * from FullScreenPlayView pauses it when asked.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.Dynamic;
import com.app.util.Logger;
import com.dueeeke.videoplayer.player.BaseIjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.FullScreenPlayView;
import com.obvabex.banban.presenter.CallMessagePresenter;
import com.obvabex.banban.widget.controller.FullScreenController;
import com.obvabex.banban.widget.videoview.FullScreenIjkVideoView;

public class FullScreenPlayActivity extends SimpleCoreActivity implements FullScreenPlayView{
    private FullScreenIjkVideoView videoView;
    private CallMessagePresenter presenter;
    private CountdownTimer imageLoader;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        Dynamic dynamic = (Dynamic) getParam();
        // An empty video URL ends the screen before videoView is created, which is why onPause,
        // onDestroy and pauseVideo check it for null.
        if(TextUtils.isEmpty(dynamic.getVideo_url())) {
            finish();
            return;
        }
        videoView = new FullScreenIjkVideoView(this);
        setContentView(videoView);
        // Looping is set in the config before the URL is given and playback starts.
        PlayerConfig playerConfig = new PlayerConfig.Builder().setLooping().build();
        videoView.setPlayerConfig(playerConfig);
        FullScreenController controller = new FullScreenController(this);
        videoView.setVideoController(controller);
        // The inflated layout supplies the back button and is added inside the player's container
        // so it sits over the video.
        View v = LayoutInflater.from(this).inflate(R.layout.activity_full_screen_play,null);
        v.findViewById(R.id.iv_back).setOnClickListener(backClickListener);
        videoView.getPlayerContainer().addView(v);
        videoView.setUrl(dynamic.getVideo_url());
        videoView.setScreenScale(BaseIjkVideoView.SCREEN_SCALE_CENTER_CROP);
        videoView.start();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if(videoView != null) videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released after super.onDestroy; videoView stays null if the screen
        // finished early.
        if(videoView != null) videoView.release();
        Logger.log("appdev","FullScreenPlayActivity onDestroy");
    }

    @Override
    public void pauseVideo() {
        if(videoView != null) videoView.pause();
    }

    @Override
    protected Presenter getPresenter() {
        // Creates imageLoader and the presenter lazily, on the first call.
        if (imageLoader == null) {
            imageLoader = new CountdownTimer(-1);
        }
        if(presenter == null)
            presenter = new CallMessagePresenter(this);
        return presenter;
    }
}
