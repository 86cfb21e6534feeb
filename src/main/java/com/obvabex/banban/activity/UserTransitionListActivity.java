/*
 * Pages vertically through a list of users, one full-screen page at a time. A single IjkVideoView
 * and a single profile overlay are moved into whichever page is current. onCreateContent seeds the
 * presenter's user list with cached users and the UserListP parameter, scrolls to its selected
 * index and builds the shared views. The ViewPagerLayoutManager then reports page changes to
 * pageListener, which plays the new page's video, rebinds the overlay and asks for more users near
 * the end. New data reaches the list through onDataChanged, and the invitation button starts a
 * transition only after the microphone permission is granted.
 */
package com.obvabex.banban.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.controller.MainController;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.bean.User;
import com.app.util.ApkInstaller;
import com.app.util.Logger;
import com.dueeeke.videoplayer.player.BaseIjkVideoView;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.luck.picture.lib.tools.DoubleUtils;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.UserTransitionAdapter;
import com.obvabex.banban.iview.TransitionListView;
import com.obvabex.banban.presenter.TransitionListPresenter;
import com.obvabex.banban.uils.UiUtils;
import com.obvabex.banban.uils.tiktok.TikTokPageListener;
import com.obvabex.banban.uils.tiktok.ViewPagerLayoutManager;
import com.obvabex.banban.widget.controller.TikTokController;

import java.util.List;

public class UserTransitionListActivity extends SimpleCoreActivity implements TransitionListView {

    /**
     * One player shared by all pages; playVideo detaches it from its old page and adds it to the
     * current one.
     */
    private IjkVideoView videoView;
    private TikTokController controller;
    private TransitionListPresenter presenter;
    private CountdownTimer imageLoader;

    private RecyclerView recyclerView;
    private ViewPagerLayoutManager layoutManager;
    private UserTransitionAdapter adapter;
    /**
     * Position of the page being shown. It starts at the parameter's selected index, and every
     * click handler reads its user from this index.
     */
    private int currentIndex;

    /**
     * The profile overlay, inflated once and added inside videoView so that it moves with the
     * player.
     */
    private View itemView;
    private SVGAImageView svgaImageView;
    private SVGAParser svgaParser;

    private ImageView avatarView;
    private TextView nameView;
    private TextView stateView;
    private TextView cityView;
    private TextView levelView;
    private TextView monologueView;
    private TextView diamondsView;
    private LinearLayout tagLayout;

    private BaseIjkVideoView.IjkVideoViewCallback videoViewCallback=new BaseIjkVideoView.IjkVideoViewCallback() {
        @Override
        public boolean isDialogShow() {
            // Lets the player ask whether MainController reports a dialog showing.
            return MainController.getInstance().isDialogShowing();
        }
    };

    private TikTokPageListener pageListener=new TikTokPageListener() {
        @Override
        public void onPageInit() {
            // The first page played is currentIndex, the position scrolled to in onCreateContent.
            playVideo(currentIndex);
        }

        @Override
        public void onPageRelease(boolean isNext, int position) {
            // Only releasing the page that holds the player releases it; releasing a neighbouring
            // page does nothing.
            if(currentIndex==position){
                videoView.release();
            }
        }

        @Override
        public void onPageSelected(int position, boolean bottom) {
            // Reselecting the same page neither reloads nor restarts the video.
            if(currentIndex==position){
                return;
            }
            currentIndex =position;
            // Prefetch threshold: with 20 users, landing on index 15 (20 - 5) or later calls
            // loadMore, while index 14 does not.
            if (currentIndex >= presenter.getUsers().size() - 5) {
                presenter.loadMore();
            }
            playVideo(position);
        }
    };

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_title_back:
                    finish();
                    break;
                case R.id.iv_private_message:
                    goTo(P2PChatActivity.class,presenter.getUser(currentIndex).getId());
                    break;
                case R.id.iv_avatar:
                    goTo(UserDetailActivity.class,presenter.getUser(currentIndex).getId());
                    break;
                case R.id.rl_immediate_invitation:
                    if(!DoubleUtils.isFastDoubleClick()) {
                        requestAudioPermission();
                    }
                    break;
                case R.id.iv_tip:
                    // Hides the tip through the presenter as well as on screen.
                    presenter.hideTip();
                    findViewById(R.id.iv_tip).setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_transition_list);
        super.onCreateContent(savedInstanceState);
        videoView = new IjkVideoView(this);
        PlayerConfig playerConfig=new PlayerConfig.Builder().setLooping().build();
        videoView.setPlayerConfig(playerConfig);
        controller = new TikTokController(this);
        videoView.setVideoController(controller);
        videoView.setIjkVideoViewCallback(videoViewCallback);
        itemView = LayoutInflater.from(this).inflate(R.layout.layout_user_transition_list, null);
        Logger.log("devlog","是否审核版本:"+presenter.isReviewVersion());
        // In the review version the invitation button is hidden but keeps its space.
        if(presenter.isReviewVersion()){
            itemView.findViewById(R.id.rl_immediate_invitation).setVisibility(View.INVISIBLE);
        }
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        videoView.addView(itemView,layoutParams);
        recyclerView=(RecyclerView)findViewById(R.id.rv);
        // Cached users are added before setUserList applies the parameter, and the parameter's
        // selected index is then used as a position in the presenter's list.
        List<User> cacheUsers=(List<User>)presenter.getAppController().getCachedData("users",true);
        presenter.getUsers().addAll(cacheUsers);
        UserListP param=(UserListP)getParam();
        presenter.setUserList(param);
        currentIndex=param.getSelectIndex();
        adapter=new UserTransitionAdapter(presenter,this);
        layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // This only positions the pager; playback starts from pageListener.
        recyclerView.scrollToPosition(currentIndex);
        avatarView=itemView.findViewById(R.id.iv_avatar);
        nameView=itemView.findViewById(R.id.tv_name);
        cityView=itemView.findViewById(R.id.tv_city);
        levelView=itemView.findViewById(R.id.tv_level);
        stateView=itemView.findViewById(R.id.tv_state);
        diamondsView=itemView.findViewById(R.id.tv_after_connection_diamonds_minute);
        monologueView=itemView.findViewById(R.id.tv_monologue);
        tagLayout=itemView.findViewById(R.id.ll_tag);
        svgaParser = new SVGAParser(this);
        svgaImageView=itemView.findViewById(R.id.svga);
        if(presenter.shouldShowTip()){
            findViewById(R.id.iv_tip).setVisibility(View.VISIBLE);
        }
        // Same end-of-list check as onPageSelected, so opening near the end loads more users at
        // once.
        if (currentIndex >= presenter.getUsers().size() - 5) {
            presenter.loadMore();
        }
    }

    @Override
    protected void addViewAction() {
        // Page callbacks use fields set in onCreateContent, so the listener is attached after it.
        layoutManager.setOnViewPagerListener(pageListener);
        itemView.findViewById(R.id.iv_title_back).setOnClickListener(clickListener);
        itemView.findViewById(R.id.iv_private_message).setOnClickListener(clickListener);
        itemView.findViewById(R.id.iv_avatar).setOnClickListener(clickListener);
        itemView.findViewById(R.id.rl_immediate_invitation).setOnClickListener(clickListener);
        findViewById(R.id.iv_tip).setOnClickListener(clickListener);
    }

    private void playVideo(int index){
        Logger.log("devlog","开始播放:"+index);
        User user=presenter.getUser(index);
        // The container of the RecyclerView's first attached child is taken as the page that hosts
        // the player.
        FrameLayout layout = (FrameLayout) recyclerView.getChildAt(0).findViewById(R.id.container);
        // A view can have only one parent, so the player is removed from its previous FrameLayout
        // before it is added here.
        ViewParent viewParent = videoView.getParent();
        if (viewParent instanceof FrameLayout) {
            ((FrameLayout) viewParent).removeView(videoView);
        }
        layout.addView(videoView);
        // Without a cover video image, the thumbnail shows cover_url or the default background and
        // the URL is set to an empty string. Otherwise that image becomes the thumbnail and
        // cover_video_url plays centre-cropped.
        if (TextUtils.isEmpty(user.getCover_video_image_url())) {
            if(!TextUtils.isEmpty(user.getCover_url())){
                imageLoader.displayImage(user.getCover_url(), controller.getThumb(), R.mipmap.bg_user_detail);
            }else{
                controller.getThumb().setImageResource(R.mipmap.bg_user_detail);
            }
            videoView.setUrl("");
        } else {
            imageLoader.displayImage(user.getCover_video_image_url(), controller.getThumb(), R.mipmap.bg_user_detail);
            videoView.setUrl(user.getCover_video_url());
            videoView.setScreenScale(BaseIjkVideoView.SCREEN_SCALE_CENTER_CROP);
            videoView.start();
        }
        // The overlay is rebound on every page change.
        bindUser(user);
    }

    private void bindUser(User user){
        avatarView.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
        if(!TextUtils.isEmpty(user.getAvatar_url())){
            imageLoader.displayImage(user.getAvatar_url(),avatarView,UiUtils.getDefaultAvatar(user.getSex()));
        }
        nameView.setText(user.getNickname());
        findViewById(R.id.rl_title).invalidate();
        if(!TextUtils.isEmpty(user.getCity_name())){
            cityView.setVisibility(View.VISIBLE);
            cityView.setText(user.getCity_name());
        }else{
            cityView.setVisibility(View.GONE);
        }
        diamondsView.setText(getString(R.string.after_connection_diamonds_minute,user.getDialog_price_diamond_per_minute()));
        monologueView.setText(user.getMonologue());
        levelView.setSelected(user.getSex() == 0);
        levelView.setText(user.getLevel()+"");
        UiUtils.setLevelBackground(levelView,user.getLevel());
        //标签
        List<String> tags = user.getPersonalTagList();
        // Cleared on every bind, so tags from the previous user never carry over, even when the
        // new user has none.
        tagLayout.removeAllViews();
        if(tags!=null&&tags.size()>0){
            for (int i = 0; i < tags.size(); i++) {
                String tagStr=tags.get(i);
                View tagView= LayoutInflater.from(this).inflate(R.layout.item_tag,null);
                UiUtils.setTagBackground(this,tagView,i);
                TextView tagTextView=(TextView)tagView.findViewById(R.id.tv_tag);
                tagTextView.setText(tagStr);
                tagTextView.setTextColor(getResources().getColor(R.color.white_normal));
                LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                tagParams.leftMargin=ApkInstaller.dpToPx(10.0F);
                tagLayout.addView(tagView,tagParams);
            }
        }
        stateView.setText(user.getOnline_status_text());
        UiUtils.setStatusIndicator(stateView,user.getOnline_status());
        // Parsing again on each bind restarts the SVGA animation for the new user through
        // svgaCallback.
        svgaParser.parse("user_transition_play.svga",svgaCallback);
    }

    //获取录音权限
    public void requestAudioPermission() {
        requestPermissions(PERMS_REQUEST_CODE, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // The cover video is paused first, and the transition targets the user on the current
        // page.
        videoView.pause();
        presenter.startTransition(presenter.getUser(currentIndex).getId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // videoView is always created in onCreateContent, so it is released unconditionally.
        videoView.release();
    }

    @Override
    public void pauseVideo() {
        if(videoView!=null){
            videoView.pause();
        }
    }

    @Override
    public void onDataChanged(boolean isMore) {
        // The isMore flag is not read; the whole list is rebound whether data was replaced or
        // appended.
        adapter.notifyDataSetChanged();
    }

    private SVGAParser.ParseCompletion svgaCallback = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            SVGADrawable drawable = new SVGADrawable(videoItem);
            svgaImageView.setImageDrawable(drawable);
            svgaImageView.startAnimation();
        }

        @Override
        public void onError() {
            Logger.log("devlog","播放错误");
        }
    };

    @Override
    protected Presenter getPresenter() {
        if(imageLoader==null){
            // Created before the presenter with icon_home_default passed to its constructor; both
            // objects are built once.
            imageLoader=new CountdownTimer(R.mipmap.icon_home_default);
        }
        if(presenter==null){
            presenter=new TransitionListPresenter(this);
        }
        return presenter;
    }
}
