/*
 * Shows the user's gifts on two swipeable tabs, received first and sent second, with a back
 * button.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.activity.SimpleCoreActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.GiftPagerAdapter;
import com.obvabex.banban.fragment.ReceivedGiftFragment;
import com.obvabex.banban.fragment.SendGiftFragment;

/**
 * 描述：我的礼物
 *
 */
public class MyGiftActivity extends SimpleCoreActivity {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_gift);
        super.onCreateContent(savedInstanceState);
        tabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Pages appear in the order they are added, so index 0 is ReceivedGiftFragment and index 1
        // is SendGiftFragment; each title comes from a string resource.
        GiftPagerAdapter pagerAdapter = new GiftPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new ReceivedGiftFragment(), getString(R.string.received));
        pagerAdapter.addFragment(new SendGiftFragment(), getString(R.string.send));
        viewPager.setAdapter(pagerAdapter);
        // Linked after setAdapter because the tab strip builds its tabs from the pager's adapter.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void addViewAction() {
        // The back view gets its listener directly here, since this screen makes no setLeftPic
        // call.
        findViewById(R.id.view_top_left).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_top_left) {
                finish();
            }
        }
    };
}
