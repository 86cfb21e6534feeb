/*
 * Shows a vertical, one-page-at-a-time feed of video posts taken from the app controller's cache
 * under "videos", starting at the index passed as the activity parameter. A single looping
 * IjkVideoView is moved into whichever page the ViewPagerLayoutManager reports, while showDynamic
 * fills the shared overlay (author, follow button, likes, online state) for that post.
 * currentPosition is the state every handler shares: like, follow, avatar, voice call and the
 * presenter's success callbacks all act on dynamics.get(currentPosition) and update that entry in
 * place. The voice call starts only after RECORD_AUDIO is granted, and playback is paused first.
 */
package com.obvabex.banban.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.Dynamic;
import com.app.model.protocol.bean.Like;
import com.app.model.protocol.bean.Play;
import com.app.util.Logger;
import com.dueeeke.videoplayer.player.BaseIjkVideoView;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.luck.picture.lib.tools.DoubleUtils;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGADrawable;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.TikTokAdapter;
import com.obvabex.banban.iview.TikTokView;
import com.obvabex.banban.presenter.TikTokPresenter;
import com.obvabex.banban.uils.UiUtils;
import com.obvabex.banban.uils.tiktok.TikTokPageListener;
import com.obvabex.banban.uils.tiktok.ViewPagerLayoutManager;
import com.obvabex.banban.widget.controller.TikTokController;

import java.util.List;

/**
 * 抖音视频
 */
public class TikTokActivity extends SimpleCoreActivity implements TikTokView {

    /**
     * Created with a default placeholder in getPresenter; displayImage loads the video covers and
     * the author avatars through it.
     */
    private CountdownTimer imageLoader;
    private RecyclerView recyclerView;
    /**
     * One player for the whole feed; playPosition detaches it from the previous page and attaches
     * it to the current page's container.
     */
    private IjkVideoView videoView;
    private TikTokController videoController;
    private ViewPagerLayoutManager layoutManager;
    /**
     * Callbacks change entries of this list in place, so returning to a page shows the updated
     * like and follow state.
     */
    private List<Dynamic> dynamics;
    private TikTokAdapter adapter;
    /**
     * Index of the playing page; it is set from the launch parameter and later changed only in
     * onPageSelected.
     */
    private int currentPosition;
    private TikTokPresenter presenter;
    private SVGAParser svgaParser;

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView stateView;
    private TextView likeView;
    private TextView voiceView;
    private TextView contentView;
    private SVGAImageView svgaView;
    private ImageView followView;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // presenter is used below without a null check, so this relies on getPresenter having
        // created it before this method runs.
        setContentView(R.layout.activity_tiktok);
        super.onCreateContent(savedInstanceState);
        UiUtils.setStatusBarColor(this, android.R.color.transparent);

        videoView = new IjkVideoView(this);

        // Looping replays each video until the user pages away.
        PlayerConfig config = new PlayerConfig.Builder()
                .setLooping()
                .build();
        videoView.setPlayerConfig(config);
        videoController = new TikTokController(this);
        videoView.setVideoController(videoController);

        recyclerView = findViewById(R.id.rv);
        // The feed holds only what was cached under "videos" before launch; this activity never
        // loads more items.
        dynamics = (List<Dynamic>) presenter.getAppController().getCachedData("videos", true);
        adapter = new TikTokAdapter(dynamics, this);
        layoutManager = new ViewPagerLayoutManager(this,
                OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The parameter must be a decimal index into that list, e.g. "3" opens the fourth post;
        // Integer.parseInt throws NumberFormatException on any other text.
        currentPosition = Integer.parseInt(getParamStr());
        // This only scrolls; playback starts when the layout manager calls onPageInit.
        recyclerView.scrollToPosition(currentPosition);
        Logger.log("dev", "当前位置:" + currentPosition);

        svgaParser = new SVGAParser(this);
        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        stateView = findViewById(R.id.tv_state);
        likeView = findViewById(R.id.tv_like);
        voiceView = findViewById(R.id.tv_voice_with_him);
        contentView = findViewById(R.id.tv_content);
        svgaView = findViewById(R.id.svga);
        followView = findViewById(R.id.iv_follow);

        // Loads the rotate.svga animation onto the voice-call button; on a parse error the view is
        // left without an animation.
        svgaParser.parse("rotate.svga", new SVGAParser.ParseCompletion() {

            @Override
            public void onError() {

            }

            @Override
            public void onComplete(com.opensource.svgaplayer.SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaView.setImageDrawable(drawable);
                svgaView.startAnimation();
            }
        });
    }


    @Override
    protected void addViewAction() {
        findViewById(R.id.iv_title_back).setOnClickListener(clickListener);
        layoutManager.setOnViewPagerListener(scrollListener);
        likeView.setOnClickListener(clickListener);
        svgaView.setOnClickListener(clickListener);
        followView.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
    }

    public void requestAudioPermission() {
        requestPermissions(PERMS_REQUEST_CODE, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        videoView.pause();
        // Pausing first stops the feed's audio before the call to the author of the current post
        // begins.
        presenter.startVoiceCall(dynamics.get(currentPosition).getUser().getId());
        Logger.log("dev","onPermissionsGranted");
    }

    private TikTokPageListener scrollListener = new TikTokPageListener() {
        @Override
        public void onPageInit() {
            // On first layout, play the page chosen by the launch parameter.
            playPosition(currentPosition);
        }

        @Override
        public void onPageRelease(boolean isNext, int position) {
            // Release only when the page leaving is the one playing; releasing for a neighbouring
            // page would stop the current video.
            if (currentPosition == position) {
                videoView.release();
            }
        }

        @Override
        public void onPageSelected(int position, boolean isBottom) {
            // Reselecting the playing page is ignored, so the video does not restart and no second
            // play count is sent.
            if (currentPosition == position) return;
            currentPosition = position;
            playPosition(position);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_title_back:
                    finish();
                    break;
                case R.id.tv_like://点赞
                    // The request is chosen from the cached like flag, which changes only in
                    // onLikeSuccess and onUnlikeSuccess.
                    Dynamic dynamic = dynamics.get(currentPosition);
                    if (dynamic.isLike()) {//已经喜欢
                        presenter.unlike(dynamic.getId());
                    } else {
                        presenter.like(dynamic.getId());
                    }
                    break;
                case R.id.svga://语音聊天
                    // A fast double click makes no permission request, and so no call.
                    if (!DoubleUtils.isFastDoubleClick()) {
                        requestAudioPermission();
                    }
                    break;
                case R.id.iv_follow://关注
                    Dynamic followDynamic = dynamics.get(currentPosition);
                    // When the author is already followed, the method returns without a request;
                    // showDynamic normally hides the button in that case.
                    if (followDynamic.getUser().isFollowing()) {
                        return;
                    } else {
                        presenter.followUser(followDynamic.getUser().getId());
                    }
                    break;
                case R.id.iv_avatar://头像
                    Dynamic avatarDynamic = dynamics.get(currentPosition);
                    // Opens the author's profile, passing the user id as its parameter.
                    goTo(UserDetailActivity.class, avatarDynamic.getUser().getId());
                    break;
            }
        }
    };

    private void playPosition(int position) {
        Dynamic dynamic = dynamics.get(position);
        showDynamic(dynamic);
        FrameLayout playerContainer = recyclerView.getChildAt(0).findViewById(R.id.container);

        //视频封面
        if (!TextUtils.isEmpty(dynamic.getVideo_image_url())) {
            // Posts without a cover URL skip setting the controller's thumbnail.
            imageLoader.displayImage(dynamic.getVideo_image_url(), videoController.getThumb());
        }

        // A view can have only one parent, so the player must leave the previous page's container
        // first; addView throws IllegalStateException otherwise.
        ViewParent viewParent = videoView.getParent();
        if (viewParent instanceof FrameLayout) {
            ((FrameLayout) viewParent).removeView(videoView);
        }
        playerContainer.addView(videoView);
        videoView.setUrl(dynamic.getVideo_url());
        videoView.setScreenScale(BaseIjkVideoView.SCREEN_SCALE_CENTER_CROP);
        videoView.start();

        // Every play, including a return to a page, reports a play count; onPlayCounted stores the
        // returned number on the current post.
        presenter.addPlayCount(dynamic.getId());
    }

    private void showDynamic(Dynamic dynamic) {
        // When the post has no user, the avatar, nickname, follow and state views keep the
        // previous post's values.
        if (dynamic.getUser() != null) {
            if (!TextUtils.isEmpty(dynamic.getUser().getAvatar_url())) {
                imageLoader.displayImage(dynamic.getUser().getAvatar_url(), avatarView);
            }
            nicknameView.setText(dynamic.getUser().getNickname());
            if (dynamic.getUser().isFollowing()) {
                followView.setVisibility(View.GONE);
            } else {
                followView.setVisibility(View.VISIBLE);
            }
        }

        contentView.setText(dynamic.getContent());
        likeView.setText(dynamic.getLike_num());
        if (dynamic.isLike()) {
            likeView.setSelected(true);
        } else {
            likeView.setSelected(false);
        }

        //根据状态动态设置对方的状态样式
        if (dynamic.getUser() != null) {
            stateView.setText(dynamic.getUser().getOnline_status_text());
            UiUtils.setStatusIndicator(stateView, dynamic.getUser().getOnline_status());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses with the activity so that no audio plays in the background.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

    @Override
    public void markAllFollowed() {
        // Hides the button on the visible page at once.
        followView.setVisibility(View.GONE);

        // Every loaded item by the author of the current page is marked followed, so showDynamic
        // also hides the follow button on that author's other pages.
        String userId = dynamics.get(currentPosition).getUser().getId();
        for (int i = 0; i < dynamics.size(); i++) {
            // Posts with a null user are skipped; the current post must have a user, because
            // userId above is read without a check.
            if (dynamics.get(i).getUser() != null && userId.equals(dynamics.get(i).getUser().getId())) {
                dynamics.get(i).getUser().setFollowing(true);
            }
        }
    }

    @Override
    public void onLikeSuccess(Like like) {
        likeView.setSelected(true);
        // The server's count is written back to the cached post, so showDynamic shows it when the
        // user returns to this page.
        dynamics.get(currentPosition).setLike(true);
        dynamics.get(currentPosition).setLike_num(like.getLike_num());
        likeView.setText(like.getLike_num());
    }

    @Override
    public void onUnlikeSuccess(Like like) {
        likeView.setSelected(false);
        dynamics.get(currentPosition).setLike(false);
        dynamics.get(currentPosition).setLike_num(like.getLike_num());
        likeView.setText(like.getLike_num());
    }

    @Override
    public void onPlayCounted(Play play) {
        // Only the cached entry changes; this activity shows no play count.
        dynamics.get(currentPosition).setPlay_num(play.getPlay_num());
    }

    @Override
    public void pauseVideo() {
        // The null check covers calls that come before onCreateContent has created the player.
        if (videoView!=null)
            videoView.pause();
    }

    @Override
    protected Presenter getPresenter() {
        // Both are created lazily here; onCreateContent uses them and relies on this having run
        // first.
        if (imageLoader == null)
            imageLoader = new CountdownTimer(R.mipmap.icon_home_default);
        if (presenter == null)
            presenter = new TikTokPresenter(this);
        return presenter;
    }
}
