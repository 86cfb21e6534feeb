/*
 * Hosts two tabs, the chat inbox and the follow list, and keeps references to both child fragments
 * so it can forward refresh requests to them. Selecting the follow tab reloads that list.
 * refreshInbox lets callers outside this fragment update the inbox's notification state.
 */
package com.obvabex.banban.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.fragment.BaseFragment2;
import com.app.presenter.Presenter;
import com.flyco.tablayout.SlidingTabLayout;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.GiftPagerAdapter;
import com.obvabex.banban.iview.MailboxView;
import com.obvabex.banban.presenter.PlainPresenter;

public class MailboxFragment extends BaseFragment2 implements MailboxView {

    private SlidingTabLayout tabLayout;

    private ViewPager viewPager;

    private PlainPresenter presenter;

    private ChatListFragment inboxFragment;

    private FollowFragment followFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mailbox, null);
        setRootView(view);
        tabLayout = (SlidingTabLayout) findView(R.id.slidingTabLayout);
        viewPager = (ViewPager) findView(R.id.viewpager);
        GiftPagerAdapter pagerAdapter = new GiftPagerAdapter(getChildFragmentManager());
        inboxFragment = new ChatListFragment();
        pagerAdapter.addFragment(inboxFragment, getString(R.string.mailbox));
        // Added second, so it sits at page index 1, which is the index onPageSelected checks.
        followFragment = new FollowFragment();
        pagerAdapter.addFragment(followFragment, getString(R.string.follow));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        return view;
    }

    @Override
    protected void initListeners() {
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {}

        @Override
        public void onPageSelected(int position) {
            // The follow list reloads every time its tab becomes selected, not only the first
            // time.
            if (position == 1) {
                if (followFragment != null) {
                    followFragment.refreshData();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }
    };

    public void refreshInbox() {
        // The null check covers calls made before onCreateView has created the inbox fragment.
        if (inboxFragment != null) {
            inboxFragment.refreshNotificationState();
        }
    }

    @Override
    protected Presenter createPresenter() {
        // Created once and returned on every later call.
        if (null == presenter) {
            presenter = new PlainPresenter(this);
        }
        return presenter;
    }

}
