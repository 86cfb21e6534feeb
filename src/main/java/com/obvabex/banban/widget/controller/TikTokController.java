package com.obvabex.banban.widget.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.BaseIjkVideoView;
import com.obvabex.banban.R;

/**
 * Controller of the vertical video pages: no bars, only the cover image, shown until the video
 * plays. A tap pauses or resumes.
 */
public class TikTokController extends BaseVideoController {

    private ImageView thumb;

    public TikTokController(Context context) {
        this(context, null);
    }

    public TikTokController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TikTokController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mControllerView = LayoutInflater.from(context).inflate(R.layout.layout_tiktok_controller, this, false);
        addView(mControllerView);
        thumb = (ImageView) mControllerView.findViewById(R.id.iv_thumb);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
            }
        });
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        if (playState == BaseIjkVideoView.STATE_IDLE) {
            thumb.setVisibility(VISIBLE);
        } else if (playState == BaseIjkVideoView.STATE_PLAYING) {
            thumb.setVisibility(GONE);
        }
    }

    /**
     * The cover image; the screens load each page's cover into it.
     */
    public ImageView getThumb() {
        return thumb;
    }
}
