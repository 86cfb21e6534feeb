/*
 * Shows the current user's followers as a 4-column grid, under a header with the user's avatar and
 * follower count. The presenter supplies both the user and the list items. The adapter is built
 * around the presenter, and refreshAdapter redraws the grid when the presenter reports data.
 * Non-VIP users see an open-VIP button and hint that open a VIP product path. Tapping a follower
 * opens their detail page only for VIP users. The layout is the same activity_who_look_my file
 * used by the visitors screen.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.FollowMyAdapter;
import com.obvabex.banban.iview.WhoFollowMyView;
import com.obvabex.banban.dialog.ConfirmDialog;
import com.obvabex.banban.presenter.WhoFollowMyPresenter;
import com.obvabex.banban.uils.UiUtils;

public class WhoFollowMyActivity extends SimpleCoreActivity implements WhoFollowMyView {

    private WhoFollowMyPresenter presenter;
    /**
     * Back closes the screen; the open-VIP button opens the VIP product path through the
     * presenter's function router.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_open_vip:
                    presenter.getAppController().getFunctionRouter().openUrl("/m/products/vip", true);
                    break;
            }
        }
    };
    private ImageView avatarView;
    private TextView numberView;
    private TextView openVipHintView;
    private TextView openVipView;
    private CountdownTimer imageLoader;
    private RecyclerView listView;
    private FollowMyAdapter followAdapter;
    private GridLayoutManager gridLayoutManager;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_who_look_my);
        super.onCreateContent(savedInstanceState);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        numberView = (TextView) findViewById(R.id.tv_who_look_my_number);
        openVipHintView = (TextView) findViewById(R.id.tv_open_vip_view_follow_user);
        openVipView = (TextView) findViewById(R.id.tv_open_vip);
        // Marked selected from the start; nothing in this class clears it.
        openVipView.setSelected(true);
        listView = (RecyclerView) findViewById(R.id.recyclerview);
        listView.setItemAnimator(null);
        listView.setHasFixedSize(true);
        // Four columns per row. The adapter receives the presenter, which must already exist, so
        // this depends on getPresenter having run before this method.
        listView.setLayoutManager(gridLayoutManager = new GridLayoutManager(getActivity(), 4));
        listView.setAdapter(followAdapter = new FollowMyAdapter(this, presenter));
        ((TextView) findViewById(R.id.tv_open_vip_view_follow_user)).setText(
                R.string.open_vip_view_follow_user);

        //初始化数据
        presenter.loadData();
        // Fills the header once at creation; refreshAdapter only redraws the grid, not this
        // header.
        refreshUserInfo();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.who_follow_my);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        findViewById(R.id.tv_open_vip).setOnClickListener(clickListener);
    }

    private void refreshUserInfo() {
        User user = presenter.getUser();
        imageLoader.displayImage(user.getAvatar_url(), avatarView, UiUtils.getDefaultAvatar(user.getSex()));
        // Sex 1 picks the girls wording and any other value the schoolboy wording. The follower
        // count is wrapped in a coloured font tag and put into the string's placeholder, then
        // rendered by Html.fromHtml. For example, 12 followers become "<font
        // color=\"#FE525A\">12</font>" inside the sentence.
        String numberHtml = String.format(getResString(
                user.getSex() == 1 ? R.string.x_girls_who_follow_my :
                        R.string.x_schoolboy_who_follow_my), "<font color=\"#FE525A\">" +
                user.getFollower_num() + "</font>");
        numberView.setText(Html.fromHtml(numberHtml));
        // VIP users never see the upgrade button or its hint.
        if (user.isVip()) {
            openVipView.setVisibility(View.GONE);
            openVipHintView.setVisibility(View.GONE);
        } else {
            openVipView.setVisibility(View.VISIBLE);
            openVipHintView.setVisibility(View.VISIBLE);
        }
    }

    private ConfirmDialog.ConfirmListener vipDialogListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            presenter.getAppController().getFunctionRouter().openUrl("/m/products/vip", true);
        }
    };

    @Override
    public void refreshAdapter(boolean isRefresh) {
        // isRefresh is ignored; the whole grid is redrawn each time.
        followAdapter.notifyDataSetChanged();
    }

    @Override
    public void openUserDetail(int position) {
        // Taps from non-VIP users are silently ignored; VIP users go to the detail page of the
        // follower at that position.
        if (presenter.getUser().isVip()) {
            goTo(UserDetailActivity.class, presenter.getItem(position).getId());
        }
    }

    @Override
    protected Presenter getPresenter() {
        if (presenter == null) {
            presenter = new WhoFollowMyPresenter(this);
        }
        if (imageLoader == null) {
            imageLoader = new CountdownTimer(-1);
        }
        return presenter;
    }
}
