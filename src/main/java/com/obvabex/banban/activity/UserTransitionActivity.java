/*
 * Shows one user's full-screen profile over a looping cover video and lets the viewer message
 * them, open their detail page or start a transition. onCreateContent reads the User passed in and
 * replaces the layout with a FullScreenIjkVideoView. It then inflates the profile layout a second
 * time as an overlay inside the player's container, and starts either the cover video or a still
 * cover image, plus an SVGA animation. The invitation button asks for the microphone permission,
 * and TransitionPresenter.startTransition runs only once that permission is granted. The video is
 * paused with the activity and released when it is destroyed.
 */
package com.obvabex.banban.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.app.util.ApkInstaller;
import com.app.util.Logger;
import com.dueeeke.videoplayer.player.BaseIjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.luck.picture.lib.tools.DoubleUtils;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.TransitionView;
import com.obvabex.banban.presenter.TransitionPresenter;
import com.obvabex.banban.uils.UiUtils;
import com.obvabex.banban.widget.controller.FullScreenController;
import com.obvabex.banban.widget.videoview.FullScreenIjkVideoView;

import java.util.List;

public class UserTransitionActivity extends SimpleCoreActivity implements TransitionView {

    private FullScreenIjkVideoView videoView;
    private User user;
    private CountdownTimer imageLoader;

    private SVGAImageView svgaImageView;
    private SVGAParser svgaParser;

    private TransitionPresenter presenter;

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_title_back:
                    finish();
                    break;
                case R.id.iv_private_message:
                    goTo(P2PChatActivity.class,user.getId());
                    break;
                case R.id.iv_avatar:
                    goTo(UserDetailActivity.class,user.getId());
                    break;
                case R.id.ll_immediate_invitation:
                    // A fast double click makes no permission request, and so no transition.
                    if(!DoubleUtils.isFastDoubleClick()) {
                        requestAudioPermission();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_transition);
        super.onCreateContent(savedInstanceState);
        // With no User parameter the screen closes and nothing else is built, so videoView stays
        // null.
        user = (User) getParam();
        if(user==null){
            finish();
        }else{
            videoView = new FullScreenIjkVideoView(this);
            // The layout set above is swapped for the video view itself. The profile views live in
            // itemView, which is inflated separately and added to the player's container further
            // down.
            setContentView(videoView);
            View itemView = LayoutInflater.from(this).inflate(R.layout.activity_user_transition, null);
            ImageView avatarView=itemView.findViewById(R.id.iv_avatar);
            // The sex-based default avatar is shown first and also passed as the placeholder for
            // the remote image.
            avatarView.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
            if(!TextUtils.isEmpty(user.getAvatar_url())){
                imageLoader.displayImage(user.getAvatar_url(),avatarView,UiUtils.getDefaultAvatar(user.getSex()));
            }
            //昵称
            TextView nameView=itemView.findViewById(R.id.tv_name);
            TextView cityView=itemView.findViewById(R.id.tv_city);
            TextView levelView=itemView.findViewById(R.id.tv_level);
            TextView stateView=itemView.findViewById(R.id.tv_state);
            TextView diamondsView=itemView.findViewById(R.id.tv_after_connection_diamonds_minute);
            TextView monologueView=itemView.findViewById(R.id.tv_monologue);
            nameView.setText(user.getNickname());
            if(!TextUtils.isEmpty(user.getCity_name())){
                cityView.setVisibility(View.VISIBLE);
                cityView.setText(user.getCity_name());
            }else{
                cityView.setVisibility(View.GONE);
            }
            // The per-minute diamond price fills the format argument of the string resource.
            diamondsView.setText(getString(R.string.after_connection_diamonds_minute,user.getDialog_price_diamond_per_minute()));
            monologueView.setText(user.getMonologue());
            // The selected state is true only when sex is 0; setLevelBackground then sets the
            // background from the level.
            levelView.setSelected(user.getSex() == 0);
            levelView.setText(user.getLevel()+"");
            UiUtils.setLevelBackground(levelView,user.getLevel());
            //标签
            LinearLayout tagLayout=itemView.findViewById(R.id.ll_tag);
            List<String> tags = user.getPersonalTagList();
            // Each tag gets its own inflated view, a background chosen by its index and a 10 dp
            // left margin. With no tags the layout is not cleared and keeps the children it
            // already has.
            if(tags!=null&&tags.size()>0){
                tagLayout.removeAllViews();
                for (int i = 0; i < tags.size(); i++) {
                    String tagStr=tags.get(i);
                    View tagView= LayoutInflater.from(this).inflate(R.layout.item_tag,null);
                    UiUtils.setTagBackground(this,tagView,i);
                    TextView tagTextView=(TextView)tagView.findViewById(R.id.tv_tag);
                    tagTextView.setText(tagStr);
                    tagTextView.setTextColor(getResources().getColor(R.color.white_normal));
                    LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    tagParams.leftMargin= ApkInstaller.dpToPx(10.0F);
                    tagLayout.addView(tagView,tagParams);
                }
            }
            stateView.setText(user.getOnline_status_text());
            UiUtils.setStatusIndicator(stateView, user.getOnline_status());
            // setLooping makes the cover video repeat.
            PlayerConfig playerConfig=new PlayerConfig.Builder().setLooping().build();
            videoView.setPlayerConfig(playerConfig);
            FullScreenController controller=new FullScreenController(this);
            videoView.setVideoController(controller);
            videoView.getPlayerContainer().addView(itemView);
            videoView.setScreenScale(BaseIjkVideoView.SCREEN_SCALE_CENTER_CROP);
            videoView.setLock(true);
            // The test is on the cover video image URL, but the other branch plays
            // cover_video_url. With no image URL, only cover_url is shown as the thumbnail
            // (bg_user_detail as fallback) and the start-play icon is hidden.
            if (TextUtils.isEmpty(user.getCover_video_image_url())) {
                imageLoader.displayImage(user.getCover_url(), controller.getThumb(), R.mipmap.bg_user_detail);
                controller.getStartPlayImageView().setVisibility(View.INVISIBLE);
            } else {
                videoView.setUrl(user.getCover_video_url());
                videoView.start();
            }
            svgaParser = new SVGAParser(this);
            // Found through the window after the overlay is attached; it is filled by svgaCallback
            // once the asset parses.
            svgaImageView=findViewById(R.id.svga);
            svgaParser.parse("user_transition_play.svga",svgaCallback);
        }
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.iv_title_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_private_message).setOnClickListener(clickListener);
        findViewById(R.id.iv_avatar).setOnClickListener(clickListener);
        findViewById(R.id.ll_immediate_invitation).setOnClickListener(clickListener);
    }
    

    //获取录音权限
    public void requestAudioPermission() {
        // Uses PERMS_REQUEST_CODE; a grant comes back through onPermissionsGranted.
        requestPermissions(PERMS_REQUEST_CODE, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // A granted permission is the only path to startTransition; the id comes from the User
        // read in onCreateContent.
        presenter.startTransition(user.getId());
    }

    @Override
    public void pauseVideo() {
        videoView.pause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // videoView is null when the activity finished early for lack of a User.
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The video view gets the first chance at back; the activity's default handling runs only
        // when it returns false.
        if (!videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private SVGAParser.ParseCompletion svgaCallback = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            // Wraps the parsed entity in a drawable and starts it in the overlay's SVGA view.
            SVGADrawable drawable = new SVGADrawable(videoItem);
            svgaImageView.setImageDrawable(drawable);
            svgaImageView.startAnimation();
        }

        @Override
        public void onError() {
            // A parse failure only logs, and the SVGA view stays empty.
            Logger.log("devlog","播放错误");
        }
    };

    @Override
    protected Presenter getPresenter() {
        if(presenter==null){
            presenter=new TransitionPresenter(this);
        }
        // Unlike presenter, the CountdownTimer is rebuilt on every call, so onCreateContent uses
        // whichever instance the latest call made.
        imageLoader=new CountdownTimer(-1);
        return presenter;
    }
}
