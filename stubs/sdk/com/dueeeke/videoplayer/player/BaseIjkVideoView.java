// Stand-in for the dueeeke video player's BaseIjkVideoView (library not served by any registry): plays a URL with
// android.media.MediaPlayer on a TextureView, reports its states to the controller and can go full screen.
package com.dueeeke.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.MediaPlayerControl;
import com.dueeeke.videoplayer.util.PlayerUtils;

public class BaseIjkVideoView extends FrameLayout implements MediaPlayerControl {

    public interface IjkVideoViewCallback {

        /**
         * While true, start() does not begin or resume playback.
         */
        boolean isDialogShow();
    }

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    /** fit the video inside the view */
    public static final int SCREEN_SCALE_DEFAULT = 0;
    /** fill the view, cutting off what sticks out */
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    /** holds the picture and the controller; moved to the root view in full screen */
    protected FrameLayout mPlayerContainer;
    protected OrientationEventListener mOrientationEventListener;
    protected BaseVideoController mVideoController;
    protected PlayerConfig mPlayerConfig = new PlayerConfig.Builder().build();
    protected String mUrl;
    protected MediaPlayer mMediaPlayer;
    protected int mCurrentPlayState = STATE_IDLE;
    protected int mCurrentPlayerState = PLAYER_NORMAL;
    protected boolean mIsFullScreen;

    private final RenderView renderView;
    private Surface surface;
    private ViewGroup rootView;
    private IjkVideoViewCallback callback;
    private int screenScale = SCREEN_SCALE_DEFAULT;
    private boolean mute;
    private boolean lock;
    private int videoWidth;
    private int videoHeight;

    public BaseIjkVideoView(Context context) {
        this(context, null);
    }

    public BaseIjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlayerContainer = new FrameLayout(context);
        mPlayerContainer.setBackgroundColor(Color.BLACK);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        renderView = new RenderView(context);
        mPlayerContainer.addView(renderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null && orientation != ORIENTATION_UNKNOWN && (orientation < 20 || orientation > 340)) {
                    onOrientationPortrait(activity);
                }
            }
        };
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setPlayerConfig(PlayerConfig playerConfig) {
        mPlayerConfig = playerConfig;
    }

    public void setVideoController(BaseVideoController controller) {
        if (mVideoController != null) {
            mPlayerContainer.removeView(mVideoController);
        }
        mVideoController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setLocked(lock);
            mPlayerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setIjkVideoViewCallback(IjkVideoViewCallback callback) {
        this.callback = callback;
    }

    /**
     * The view the player fills in full screen (default: the activity's content).
     */
    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }

    /**
     * SCREEN_SCALE_DEFAULT or SCREEN_SCALE_CENTER_CROP
     */
    public void setScreenScale(int screenScale) {
        this.screenScale = screenScale;
        renderView.requestLayout();
    }

    /**
     * Locks the controller (its controls stay hidden until unlocked).
     */
    public void setLock(boolean lock) {
        this.lock = lock;
        if (mVideoController != null) {
            mVideoController.setLocked(lock);
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (mMediaPlayer != null) {
            float volume = mute ? 0 : 1;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void start() {
        if (callback != null && callback.isDialogShow()) {
            return;
        }
        if (mMediaPlayer == null || mCurrentPlayState == STATE_IDLE || mCurrentPlayState == STATE_ERROR) {
            startPlay();
        } else if (mCurrentPlayState == STATE_PREPARED || mCurrentPlayState == STATE_PAUSED
                || mCurrentPlayState == STATE_PLAYBACK_COMPLETED) {
            mMediaPlayer.start();
            setKeepScreenOn(true);
            setPlayState(STATE_PLAYING);
        }
    }

    /**
     * Opens mUrl from the start.
     */
    protected void startPlay() {
        releasePlayer();
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setLooping(mPlayerConfig.looping);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setPlayState(STATE_PREPARED);
                if (callback != null && callback.isDialogShow()) {
                    return;
                }
                mp.start();
                setKeepScreenOn(true);
                setPlayState(STATE_PLAYING);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                renderView.requestLayout();
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setPlayState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setPlayState(STATE_BUFFERED);
                    setPlayState(mp.isPlaying() ? STATE_PLAYING : STATE_PAUSED);
                }
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setKeepScreenOn(false);
                setPlayState(STATE_PLAYBACK_COMPLETED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setKeepScreenOn(false);
                setPlayState(STATE_ERROR);
                return true;
            }
        });
        try {
            player.setDataSource(getContext(), Uri.parse(mUrl));
            if (surface != null) {
                player.setSurface(surface);
            }
            if (mute) {
                player.setVolume(0, 0);
            }
            setPlayState(STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            setPlayState(STATE_ERROR);
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setKeepScreenOn(false);
            setPlayState(STATE_PAUSED);
        }
    }

    public void release() {
        releasePlayer();
        if (mIsFullScreen) {
            stopFullScreen();
        }
        setPlayState(STATE_IDLE);
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        videoWidth = 0;
        videoHeight = 0;
        setKeepScreenOn(false);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mCurrentPlayState == STATE_PLAYING && mMediaPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer != null && mCurrentPlayState >= STATE_PREPARED ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer != null && mCurrentPlayState >= STATE_PREPARED ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long position) {
        if (mMediaPlayer != null && mCurrentPlayState >= STATE_PREPARED) {
            mMediaPlayer.seekTo((int) position);
        }
    }

    @Override
    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * Moves the picture and controller over the root view (or the activity's content) and hides the status bar.
     */
    @Override
    public void startFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        ViewGroup target = rootView != null ? rootView
                : activity != null ? (ViewGroup) activity.findViewById(android.R.id.content) : null;
        if (mIsFullScreen || target == null) {
            return;
        }
        mIsFullScreen = true;
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (mPlayerConfig.hideActionBar && activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
            }
        }
        removeView(mPlayerContainer);
        target.addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mOrientationEventListener.enable();
        setPlayerState(PLAYER_FULL_SCREEN);
    }

    @Override
    public void stopFullScreen() {
        if (!mIsFullScreen) {
            return;
        }
        mIsFullScreen = false;
        mOrientationEventListener.disable();
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (mPlayerConfig.hideActionBar && activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
            }
        }
        ViewGroup parent = (ViewGroup) mPlayerContainer.getParent();
        if (parent != null) {
            parent.removeView(mPlayerContainer);
        }
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPlayerState(PLAYER_NORMAL);
    }

    /**
     * The device was turned upright: leaves full screen.
     */
    protected void onOrientationPortrait(Activity activity) {
        stopFullScreen();
    }

    /**
     * Back key: leaves full screen and answers true, or answers false.
     */
    public boolean onBackPressed() {
        if (mIsFullScreen) {
            stopFullScreen();
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mOrientationEventListener.disable();
    }

    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
    }

    protected void setPlayerState(int playerState) {
        mCurrentPlayerState = playerState;
        if (mVideoController != null) {
            mVideoController.setPlayerState(playerState);
        }
    }

    /**
     * The picture, sized to the video by the screen scale.
     */
    private class RenderView extends TextureView implements TextureView.SurfaceTextureListener {

        RenderView(Context context) {
            super(context);
            setSurfaceTextureListener(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
                float scaleX = width / (float) videoWidth;
                float scaleY = height / (float) videoHeight;
                // Only SCREEN_SCALE_CENTER_CROP fills the view here. Any other value fits the
                // whole video inside, including the library's other scale types such as 16:9, 4:3,
                // match-parent and original size. For example, a 1920x1080 video in a 1080x1080
                // view has scaleX 0.5625 and scaleY 1, so fitting measures 1080x608 and centre
                // crop measures 1920x1080.
                float scale = screenScale == SCREEN_SCALE_CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
                width = Math.round(videoWidth * scale);
                height = Math.round(videoHeight * scale);
            }
            setMeasuredDimension(width, height);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            surface = new Surface(texture);
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(null);
            }
            surface.release();
            surface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }
}
