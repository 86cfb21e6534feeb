/*
 * Shows one user's profile, identified by the id passed as the activity parameter. The header
 * shows an album banner or a background image along with the follow, level and price details, and
 * below it three tab pages (data, dynamics, videos) sit in a ViewPager kept in step with a
 * RadioGroup. onCreateContent asks the presenter to load the user and the albums; the presenter
 * calls back showUser and showAlbums, which fill the header and pass the user to the three
 * fragments. Follow, blacklist, report, gift, private message and voice call actions go through
 * the presenter or open other screens with its user id. Collapsing the app bar past a fixed offset
 * swaps the transparent status bar for an opaque title bar.
 */
package com.obvabex.banban.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.Logger;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.AlbumPagerAdapter;
import com.obvabex.banban.adapter.GiftPagerAdapter;
import com.obvabex.banban.iview.UserDetailView;
import com.obvabex.banban.model.ActionItem;
import com.obvabex.banban.dialog.CategoryDialog;
import com.obvabex.banban.dialog.GiftDialog;
import com.obvabex.banban.fragment.UserDataFragment;
import com.obvabex.banban.fragment.UserDynamicFragment;
import com.obvabex.banban.fragment.VideoFragment;
import com.obvabex.banban.presenter.UserDetailPresenter2;
import com.obvabex.banban.uils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 用户详情
 */

public class UserDetailActivity extends SimpleCoreActivity implements UserDetailView, EasyPermissions.PermissionCallbacks {

    /**
     * Holds the loaded user and the album list; it is created in getPresenter.
     */
    private UserDetailPresenter2 presenter;
    /**
     * Created in getPresenter; showUser passes its own placeholder image when loading the
     * background.
     */
    private CountdownTimer imageLoader;
    private TextView nicknameView;
    private TextView ageView;
    private TextView followStateView;
    private TextView uidView;
    private TextView levelView;
    private TextView followerCountView;
    private TextView diamondsView;
    private TextView monologueView;

    private TextView locationView;

    private TextView stateView;

    private TextView titleNicknameView;
    private TextView titleFollowView;
    private TextView pageView;

    private ViewPager viewPager;//视图翻页pager

    /**
     * Kept as fields so that showUser can hand the loaded user or its id to each tab.
     */
    private UserDataFragment dataFragment;
    private UserDynamicFragment dynamicFragment;
    private VideoFragment videoFragment;
    private RadioGroup tabGroup;

    private ImageView backgroundView;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    /**
     * The album banner; showAlbums shows it in place of backgroundView when the user has at least
     * one album.
     */
    private ViewPager bannerPager;
    private AlbumPagerAdapter bannerAdapter;


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_detail);
        super.onCreateContent(savedInstanceState);

        bannerPager = (ViewPager) findViewById(R.id.vp_banner);
        nicknameView = findViewById(R.id.tv_nickname);
        ageView = findViewById(R.id.tv_age);
        levelView = findViewById(R.id.tv_level);
        followStateView = findViewById(R.id.tv_follow_state);
        uidView = findViewById(R.id.tv_id);
        followerCountView = findViewById(R.id.tv_follow_number);
        diamondsView = findViewById(R.id.tv_diamonds_minute);
        monologueView = findViewById(R.id.tv_monologue);
        backgroundView = findViewById(R.id.iv_user_bg);

        locationView = findViewById(R.id.tv_location);
        stateView = findViewById(R.id.tv_state);
        titleNicknameView = findViewById(R.id.tv_title_nickname);
        titleFollowView = findViewById(R.id.tv_title_follow_state);
        pageView = findViewById(R.id.tv_page);
        tabGroup = findViewById(R.id.radio_group);
        collapsingToolbar = findViewById(R.id.collapsingtoolbarlayout);
        appBarLayout = findViewById(R.id.appbarlayout);
        toolbar = findViewById(R.id.toolbar);

        // The parameter is the profile's user id; the progress indicator is shown before both
        // loads start.
        String userId = getParamStr();
        showProgress();
        presenter.loadUser(userId);
        presenter.loadAlbums(userId);

        viewPager = findViewById(R.id.vp);
        // With only three pages, a limit of 4 keeps every tab page retained once created instead
        // of destroying it when swiped away.
        viewPager.setOffscreenPageLimit(4);

        GiftPagerAdapter pagerAdapter = new GiftPagerAdapter(getSupportFragmentManager());
        dataFragment = new UserDataFragment();
        dynamicFragment = new UserDynamicFragment();
        videoFragment = new VideoFragment();
        // The order of addFragment fixes the page indexes: 0 is data, 1 is dynamic and 2 is video.
        // Both tab listeners hard-code these indexes.
        pagerAdapter.addFragment(dataFragment, getString(R.string.data));
        pagerAdapter.addFragment(dynamicFragment, getString(R.string.dynamic));
        pagerAdapter.addFragment(videoFragment, getString(R.string.video));
        viewPager.setAdapter(pagerAdapter);

        // showUser also hides the per-minute price under the same condition.
        if (presenter.shouldHideVoiceCall()) {
            findViewById(R.id.rl_voice_call).setVisibility(View.GONE);
        }
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.iv_title_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_more).setOnClickListener(clickListener);
        findViewById(R.id.rl_voice_call).setOnClickListener(clickListener);
        findViewById(R.id.rl_private_message).setOnClickListener(clickListener);
        followStateView.setOnClickListener(clickListener);
        titleFollowView.setOnClickListener(clickListener);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_title_more).setOnClickListener(clickListener);
        findViewById(R.id.iv_send_gift).setOnClickListener(clickListener);
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        viewPager.addOnPageChangeListener(tabPageListener);
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        bannerPager.addOnPageChangeListener(pageChangeListener);
    }

    public void requestAudioPermission() {
        requestPermissions(PERMS_REQUEST_CODE, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // No id is passed; the presenter calls the user it loaded.
        presenter.startVoiceCall();
        Logger.log("dev","onPermissionsGranted");
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Pages count from 0 and the label counts from 1, so position 2 of 5 albums shows
            // "3/5".
            pageView.setText((position + 1) + "/" + presenter.getAlbums().size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
            // collapses. At -950 or below, the white status bar and the title bar show; at any
            // other offset they are hidden again.
            if (verticalOffset < -949){
                //标题栏不透明
                UiUtils.setStatusBarColor(UserDetailActivity.this, R.color.white_normal);
                findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
            } else {
                UiUtils.setStatusBarColor(UserDetailActivity.this, android.R.color.transparent);
                findViewById(R.id.rl_title).setVisibility(View.INVISIBLE);

            }

        }

    };

    private ViewPager.OnPageChangeListener tabPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {

            // The listener is detached while checking, so the programmatic check does not call
            // back into setCurrentItem; it is reattached afterwards.
            tabGroup.setOnCheckedChangeListener(null);
            if (index == 0) {
                tabGroup.check(R.id.rb_data);
            } else if (index == 1) {
                tabGroup.check(R.id.rb_dynamic);
            } else if (index == 2) {
                tabGroup.check(R.id.rb_video);
            }
            tabGroup.setOnCheckedChangeListener(tabCheckListener);
        }

    };


    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Maps each radio id to the page order set in onCreateContent.
            if (checkedId == R.id.rb_data) {
                viewPager.setCurrentItem(0);
            } else if (checkedId == R.id.rb_dynamic) {
                viewPager.setCurrentItem(1);
            } else if (checkedId == R.id.rb_video) {
                viewPager.setCurrentItem(2);
            }

        }

    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The header and collapsed-title back buttons both close the screen.
                case R.id.iv_back:
                case R.id.view_top_left:
                case R.id.iv_title_back:
                    finish();
                    break;
                case R.id.tv_follow_state:
                case R.id.tv_title_follow_state://顶部关注
                    // The header and title buttons both toggle through the presenter;
                    // updateFollowState then refreshes both.
                    presenter.switchFollow();
                    break;
                case R.id.iv_send_gift:
                    new GiftDialog(UserDetailActivity.this, presenter.getUserId(), 2).show();
                    break;
                case R.id.iv_more:
                case R.id.iv_title_more:
                    // The menu needs the loaded user to know the blacklist state, so taps do
                    // nothing until the user has loaded.
                    if (presenter.getUser() == null) return;
                    boolean[] isBlacks = new boolean[1];//1个
                    isBlacks[0] = presenter.getUser().isBlacking();
                    //黑名单
                    List<ActionItem> items = new ArrayList<>();
                    // Item order matters: menuListener treats position 0 as the blacklist toggle
                    // and 1 as report, and the cancel item at 2 does nothing.
                    items.add(new ActionItem(getString(isBlacks[0] ? R.string.remove_black_list : R.string.pull_black)));
                    items.add(new ActionItem(getString(R.string.report)));
                    items.add(new ActionItem(getString(R.string.cancel)));

                    CategoryDialog classifyDialog = new CategoryDialog(UserDetailActivity.this, items);
                    classifyDialog.setOnCategorySelectListener(menuListener);
                    classifyDialog.show();
                    break;
                case R.id.rl_voice_call:
                    // A fast double click neither requests the permission nor starts the call.
                    if (!DoubleUtils.isFastDoubleClick()) {
                        requestAudioPermission();
                    }
                    break;
                case R.id.rl_private_message:
                    // Opens the private chat with the presenter's user id as its parameter.
                    goTo(P2PChatActivity.class, presenter.getUserId());//去对话
                    break;

            }
        }
    };

    private CategoryDialog.OnCategorySelectListener menuListener = new CategoryDialog.OnCategorySelectListener() {
        @Override
        public void onCategorySelected(int position, ActionItem item) {
            if (position == 0) {
                presenter.switchBlack();
            } else if (position == 1) {
                // Report opens a relative web path through the function router, with the user id
                // appended as the user_id query value.
                presenter.getAppController().getFunctionRouter().openUrl("/m/users/complain?user_id=" + presenter.getUserId(), true);//举报
            }
        }
    };

    @Override
    public void showUser(User user) {

        nicknameView.setText(user.getNickname());
        titleNicknameView.setText(user.getNickname());
        ageView.setText(user.getAge());
        // A followed user hides the title follow button; otherwise both buttons show the follow
        // label. updateFollowState repeats this block, so keep the two in step.
        if (user.isFollowing()) {
            followStateView.setText(R.string.already_follow);
            followStateView.setSelected(true);
            followStateView.setTextColor(getResources().getColor(R.color.already_follow_color));
            titleFollowView.setVisibility(View.GONE);

        } else {
            followStateView.setText(R.string.follow);
            followStateView.setSelected(false);
            followStateView.setTextColor(getResources().getColor(R.color.white_normal));
            titleFollowView.setVisibility(View.VISIBLE);
            titleFollowView.setText(R.string.follow);
            titleFollowView.setSelected(false);
            titleFollowView.setTextColor(getResources().getColor(R.color.white_normal));
        }
        // A sex value of 1 selects one style for the level and age views and hides the per-minute
        // price; any other value selects the other style and shows the price.
        levelView.setSelected(user.getSex() != 1);
        levelView.setText("" + user.getLevel());
        UiUtils.setLevelBackground(levelView, user.getLevel());
        uidView.setText("UID:" + user.getUid());
        followerCountView.setText(user.getFollower_num() + getString(R.string.fans));
        diamondsView.setText(getString(R.string.diamonds_minute, user.getDialog_price_diamond_per_minute()));//设置砖石每分钟

        monologueView.setText(user.getMonologue());

        if (user.getSex() == 1) {
            ageView.setSelected(true);
            diamondsView.setVisibility(View.INVISIBLE);
        } else {
            ageView.setSelected(false);
            diamondsView.setVisibility(View.VISIBLE);
        }
        // This comes after the sex check, so it hides the price even where that check showed it.
        if (presenter.shouldHideVoiceCall()) {
            diamondsView.setVisibility(View.INVISIBLE);
        }

        //设置头像
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            // The avatar is drawn as the header background with bg_user_detail as placeholder;
            // without a URL the background is left as it is.
            imageLoader.displayImage(user.getAvatar_url(), backgroundView, R.mipmap.bg_user_detail);
        }

        //根据状态动态设置对方的状态样式
        stateView.setText(user.getOnline_status_text());
        UiUtils.setStatusIndicator(stateView, user.getOnline_status());

        if (user.isVip()) {
            findViewById(R.id.iv_vip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_vip).setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(user.getCity_name())) {
            locationView.setVisibility(View.GONE);
        } else {
            locationView.setText(user.getCity_name());
            locationView.setVisibility(View.VISIBLE);
        }

        // The tabs get the user only here, so they hold nothing user-specific until the load calls
        // back.
        dataFragment.bindUser(user);
        dynamicFragment.setUserId(user.getId());
        videoFragment.setUserId(user.getId());


    }

    @Override
    public void showAlbums() {
        // With albums, the banner replaces the background image and the counter starts at "1/N";
        // with none, only the background image shows.
        if (presenter.getAlbums().size() > 0) {//有相册
            bannerPager.setVisibility(View.VISIBLE);
            pageView.setVisibility(View.VISIBLE);
            pageView.setText("1/" + presenter.getAlbums().size());
            backgroundView.setVisibility(View.INVISIBLE);
            bannerAdapter = new AlbumPagerAdapter(this, presenter.getAlbums());
            bannerAdapter.setOnPageClickListener(albumClickListener);
            bannerPager.setOffscreenPageLimit(2);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setCurrentItem(0);
        } else {
            bannerPager.setVisibility(View.INVISIBLE);
            pageView.setVisibility(View.INVISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
        }
    }

    private AlbumPagerAdapter.OnPageClickListener albumClickListener = new AlbumPagerAdapter.OnPageClickListener() {
        @Override
        public void onPageClick(int position) {
            // Wraps every album image as a jpeg LocalMedia and opens the external previewer at the
            // clicked index, so the user can swipe through all of them.
            List<Album> list = presenter.getAlbums();
            List<LocalMedia> selectList = new ArrayList<>();
            for (int i=0;i<list.size();i++){
                LocalMedia  localMedia = new LocalMedia();
                localMedia.setPictureType("image/jpeg");
                localMedia.setPath(list.get(i).getImage_url());
                selectList.add(localMedia);
            }
            com.luck.picture.lib.PictureSelector.create(UserDetailActivity.this).externalPicturePreview(position,selectList);//外部预览
        }
    };


    @Override
    public void updateFollowState(User user) {

        // Uses the same view states as showUser's follow block; change both together.
        if (user.isFollowing()) {
            followStateView.setText(R.string.already_follow);
            followStateView.setSelected(true);
            followStateView.setTextColor(getResources().getColor(R.color.already_follow_color));
            titleFollowView.setVisibility(View.GONE);

        } else {
            followStateView.setText(R.string.follow);
            followStateView.setSelected(false);
            followStateView.setTextColor(getResources().getColor(R.color.white_normal));
            titleFollowView.setVisibility(View.VISIBLE);
            titleFollowView.setText(R.string.follow);
            titleFollowView.setSelected(false);
            titleFollowView.setTextColor(getResources().getColor(R.color.white_normal));
        }
    }

    @Override
    public void showVoiceDialog(VoiceDialog voiceDialog) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Presenter getPresenter() {
        // Both are created lazily; onCreateContent uses presenter without a null check, relying on
        // this having run first.
        if (presenter == null) {
            presenter = new UserDetailPresenter2(this);
        }
        if (imageLoader == null) {
            imageLoader = new CountdownTimer(-1);
        }
        return presenter;
    }
}
