/*
 * Shows a leaderboard chosen by two pairs of tabs: type (charm or fortune) and period (day or
 * week). The presenter stores both as strings. A tab tap updates the presenter, restyles the tabs
 * from that state and reloads. showRanking then fills the three medal slots from
 * presenter.getUsers() and refreshes the RankListAdapter, which was built with the same presenter.
 * createPresenter() must run before onCreateView, which sets up the tabs and the list and starts
 * the first load.
 */
package com.obvabex.banban.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.fragment.BaseFragment2;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.RankListAdapter;
import com.obvabex.banban.iview.RankingView;
import com.obvabex.banban.presenter.RankingPresenter;
import com.obvabex.banban.uils.UiUtils;

import java.util.List;

/**
 * 排行榜
 */
public class RankingFragment extends BaseFragment2 implements RankingView {
    /**
     * Created lazily in createPresenter(). onCreateView and refreshTabs call it unchecked, so
     * createPresenter() must run first.
     */
    private RankingPresenter presenter;
    private TextView charmTab, richTab, dayTab, weekTab;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RankListAdapter adapter;
    private TextView currentRankView;
    private ImageView goldMedalAvatarView, silverMedalAvatarView, bronzeMedalAvatarView;
    private TextView goldMedalNameView, silverMedalNameView, bronzeMedalNameView;
    private TextView goldMedalCharmView, silverMedalCharmView, bronzeMedalCharmView;
    /**
     * Built in createPresenter() and used only for the three medal avatars.
     */
    private CountdownTimer imageLoader;
    /**
     * Each tab changes only its own dimension, so tapping week keeps the current charm or fortune
     * choice. The tabs are restyled before loadRanking, so the new selection shows before any data
     * arrives.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_charm_list: presenter.setRankType("charm");break;
                case R.id.tv_rich_list: presenter.setRankType("fortune");break;
                case R.id.tv_day_list: presenter.setRankPeriod("day");break;
                case R.id.tv_week_list: presenter.setRankPeriod("week");break;
            }
            refreshTabs();
            presenter.loadRanking();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_ranking, null);
        setRootView(view);
        charmTab = (TextView) findView(R.id.tv_charm_list);
        richTab = (TextView) findView(R.id.tv_rich_list);
        dayTab = (TextView) findView(R.id.tv_day_list);
        weekTab = (TextView) findView(R.id.tv_week_list);

        goldMedalAvatarView = (ImageView) findView(R.id.iv_gold_medal);
        silverMedalAvatarView = (ImageView) findView(R.id.iv_silver_medal);
        bronzeMedalAvatarView = (ImageView) findView(R.id.iv_bronze_medal);

        goldMedalNameView = (TextView) findView(R.id.tv_gold_medal_nickname);
        silverMedalNameView = (TextView) findView(R.id.tv_silver_medal_nickname);
        bronzeMedalNameView = (TextView) findView(R.id.tv_bronze_medal_nickname);

        silverMedalCharmView = (TextView) findView(R.id.tv_silver_medal_charm_value);
        goldMedalCharmView = (TextView) findView(R.id.tv_gold_medal_charm_value);
        bronzeMedalCharmView = (TextView) findView(R.id.tv_bronze_medal_charm_value);


        currentRankView = (TextView) findView(R.id.tv_you_current_rank_is);
        // refreshTabs reads currentRankView, so that view is found just above this call.
        refreshTabs();

        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        layoutManager.setAutoMeasureEnabled(true);
        // The adapter is given the presenter rather than a list, and showRanking refreshes it only
        // with notifyDataSetChanged.
        recyclerView.setAdapter(adapter = new RankListAdapter(getContext(), presenter));
        presenter.loadRanking();
        return view;
    }

    @Override
    protected void initListeners() {
        findView(R.id.tv_charm_list).setOnClickListener(tabClickListener);
        findView(R.id.tv_rich_list).setOnClickListener(tabClickListener);
        findView(R.id.tv_day_list).setOnClickListener(tabClickListener);
        findView(R.id.tv_week_list).setOnClickListener(tabClickListener);
    }

    private void refreshTabs() {
        // Made visible on every call. It is then hidden only on the charm tab when the current
        // user's sex is 1, so on fortune it always shows.
        currentRankView.setVisibility(View.VISIBLE);
        // A type other than these two strings leaves both type tabs styled as before; the period
        // check below behaves the same way.
        if(presenter.getRankType().equals("charm")){
            charmTab.setSelected(true);
            charmTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            charmTab.setTextColor(getResources().getColor(R.color.white_normal));

            richTab.setSelected(false);
            richTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            richTab.setTextColor(getResources().getColor(R.color.rank_list_un_select_color));

            if(presenter.getCurrentUser().getSex() == 1){
                currentRankView.setVisibility(View.GONE);
            }

        }else if(presenter.getRankType().equals("fortune")){
            charmTab.setSelected(false);
            richTab.setSelected(true);
            charmTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            richTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            charmTab.setTextColor(getResources().getColor(R.color.rank_list_un_select_color));
            richTab.setTextColor(getResources().getColor(R.color.white_normal));
        }


        if(presenter.getRankPeriod().equals("day")){
            dayTab.setSelected(true);
            weekTab.setSelected(false);
            dayTab.setTextColor(getResources().getColor(R.color.white_normal));
            weekTab.setTextColor(getResources().getColor(R.color.other_color));
        }else if(presenter.getRankPeriod().equals("week")){
            dayTab.setSelected(false);
            weekTab.setSelected(true);
            dayTab.setTextColor(getResources().getColor(R.color.other_color));
            weekTab.setTextColor(getResources().getColor(R.color.white_normal));
        }


    }

    @Override
    public void showRanking(boolean rich, String currentRank) {
        // Skips drawing when the fragment is not attached, since getString needs an attached
        // fragment.
        if(isAdded()){
            refreshMedals();
            // currentRank is appended as given, straight after the you_current_rank_is text.
            currentRankView.setText(getString(R.string.you_current_rank_is) + currentRank);
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshMedals() {
        // Every slot is first reset to the current user's default avatar and empty text, so slots
        // with no user after a reload do not keep the previous ranking's entries.
        goldMedalAvatarView.setImageResource(UiUtils.getDefaultAvatar(presenter.getCurrentUser().getSex()));
        silverMedalAvatarView.setImageResource(UiUtils.getDefaultAvatar(presenter.getCurrentUser().getSex()));
        bronzeMedalAvatarView.setImageResource(UiUtils.getDefaultAvatar(presenter.getCurrentUser().getSex()));

        goldMedalNameView.setText(R.string.empty);
        silverMedalNameView.setText(R.string.empty);
        bronzeMedalNameView.setText(R.string.empty);

        goldMedalCharmView.setText(R.string.empty);
        silverMedalCharmView.setText(R.string.empty);
        bronzeMedalCharmView.setText(R.string.empty);

        List<User> users = presenter.getUsers();
        // Index 0 fills gold, 1 silver and 2 bronze. With two users, bronze stays in its reset
        // state, and rank_value is shown whichever type is active.
        if(users.size() > 0){
            User user = users.get(0);
            imageLoader.displayImage(user.getAvatar_url(), goldMedalAvatarView, UiUtils.getDefaultAvatar(user.getSex()));
            goldMedalNameView.setText(user.getNickname());
            goldMedalCharmView.setText(""+user.getRank_value());
        }
        if(users.size() > 1){
            User user = users.get(1);
            imageLoader.displayImage(user.getAvatar_url(), silverMedalAvatarView, UiUtils.getDefaultAvatar(user.getSex()));
            silverMedalNameView.setText(user.getNickname());
            silverMedalCharmView.setText(""+user.getRank_value());
        }
        if(users.size() > 2){
            User user = users.get(2);
            imageLoader.displayImage(user.getAvatar_url(), bronzeMedalAvatarView, UiUtils.getDefaultAvatar(user.getSex()));
            bronzeMedalNameView.setText(user.getNickname());
            bronzeMedalCharmView.setText(""+user.getRank_value());
        }

        // The selected state of the value views follows the type: true on charm and false on any
        // other type.
        if(presenter.getRankType().equals("charm")){
            goldMedalCharmView.setSelected(true);
            silverMedalCharmView.setSelected(true);
            bronzeMedalCharmView.setSelected(true);
        }else {
            goldMedalCharmView.setSelected(false);
            silverMedalCharmView.setSelected(false);
            bronzeMedalCharmView.setSelected(false);
        }

    }

    @Override
    protected Presenter createPresenter() {
        if(presenter == null){
            presenter = new RankingPresenter(this);
        }
        if(imageLoader == null){
            // Built with -1 rather than a sex-based default. Every displayImage call in this
            // class passes its own default.
            imageLoader = new CountdownTimer(-1);
        }
        return presenter;
    }
}
