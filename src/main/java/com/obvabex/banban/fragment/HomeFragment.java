/*
 * Builds the home screen as three tabs (recommend, newest and ranking) in a ViewPager, plus an
 * animated greeting button for some users. The button shows only when the current user has sex 0
 * and user_type 1 and the presenter is not in auth version mode. Tapping it opens SayHelloDialog,
 * whose invitation callback asks for microphone permission. A grant then sends the greeting
 * through that same dialog. The search icon shows the search fragment as a dialog.
 */
package com.obvabex.banban.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.fragment.BaseFragment2;
import com.app.model.protocol.bean.User;
import com.app.presenter.Presenter;
import com.flyco.tablayout.SlidingTabLayout;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.GiftPagerAdapter;
import com.obvabex.banban.dialog.SayHelloDialog;
import com.obvabex.banban.iview.HomeView;
import com.obvabex.banban.presenter.AuthVersionPresenter;

import java.util.List;

public class HomeFragment extends BaseFragment2 implements HomeView {

    private SlidingTabLayout tabLayout;

    private ViewPager viewPager;

    private AuthVersionPresenter presenter;

    private SayHelloDialog dialog;

    // 动画
    private SVGAImageView svgaImage;

    private SVGAParser svgaParser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home, null);
        setRootView(view);
        tabLayout = (SlidingTabLayout) findView(R.id.slidingTabLayout);
        viewPager = (ViewPager) findView(R.id.viewpager);
        GiftPagerAdapter pagerAdapter = new GiftPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new RecommendFragment(), getString(R.string.recommend));
        pagerAdapter.addFragment(new NewestFragment(), getString(R.string.newest));
        pagerAdapter.addFragment(new RankingFragment(), getString(R.string.ranking_list));
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 4 keeps every tab alive once it has been created, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setViewPager(viewPager);

        svgaImage = (SVGAImageView) findView(R.id.svga);
        User curUser = presenter.getUser();
        // The parser is created only in this branch, so for other users svgaParser stays null and
        // the image is hidden.
        if (curUser.getSex() == 0 && curUser.getUser_type() == 1) {
            svgaParser = new SVGAParser(getActivity());
            svgaParser.parse("say_hello.svga",svgaCallback);
        } else {
            svgaImage.setVisibility(View.GONE);
        }

        // Checked after the user test, so the auth version flag hides the button even when the
        // animation was started above.
        if (presenter.isAuthVersion()) {
            svgaImage.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    protected void initListeners() {
        findView(R.id.iv_search).setOnClickListener(clickListener);
        svgaImage.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.iv_search:
                    SearchUserFragment.newInstance().show(getChildFragmentManager(), "searchUserFragment");
                    break;
                case R.id.svga:
                    // Each tap replaces the field with a new dialog, and onPermissionsGranted acts
                    // on whichever dialog was opened last.
                    dialog = new SayHelloDialog(getActivity());
                    dialog.setInviteTalkListener(dialogListener);
                    dialog.show();
                    break;
            }
        }
    };

    private SayHelloDialog.OnInvitationTalkListener dialogListener = new SayHelloDialog.OnInvitationTalkListener() {
        @Override
        public void onInvitationTalk() {
            requestRecordPermission();
        }
    };

    public void requestRecordPermission() {
        requestPermissions(200,
                new String[]{Manifest.permission.RECORD_AUDIO},
                R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Null when the greeting button was never tapped, for example when the grant answers a
        // request made elsewhere in this fragment.
        if (dialog != null) {
            dialog.sendGreeting();
        }
    }

    private SVGAParser.ParseCompletion svgaCallback = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(SVGAVideoEntity svgaVideoEntity) {
            // Runs once parsing finishes. onError does nothing, which leaves the image without a
            // drawable.
            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
            svgaImage.setImageDrawable(drawable);
            svgaImage.startAnimation();
        }

        @Override
        public void onError() {

        }
    };

    @Override
    protected Presenter createPresenter() {
        // Created once. onCreateView reads the current user and the auth version flag from it, so
        // it must exist before the view is built.
        if (null == presenter) {
            presenter = new AuthVersionPresenter(this);
        }
        return presenter;
    }

}
