/*
 * Shows the current user's mutual-follow count and a four-column grid of those users, loaded by
 * UserListPresenter. The header is filled once at creation from the presenter's user. The VIP flag
 * decides two things: whether the open-VIP prompts are hidden, and whether tapping a user opens
 * their detail page. The header button and dialogCallback both open the same VIP products path
 * through the function router.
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
import com.obvabex.banban.adapter.FollowAdapter;
import com.obvabex.banban.iview.MutualFollowView;
import com.obvabex.banban.dialog.ConfirmDialog;
import com.obvabex.banban.presenter.UserListPresenter;
import com.obvabex.banban.uils.UiUtils;

//互相关注
public class MutualFollowActivity extends SimpleCoreActivity implements MutualFollowView {

    private ImageView avatarView;
    private TextView countView, vipHintView, openVipButton;

    private RecyclerView recyclerView;

    private UserListPresenter presenter;
    private FollowAdapter followAdapter;
    private CountdownTimer imageLoader;
    private GridLayoutManager gridLayoutManager;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_who_look_my);
        super.onCreateContent(savedInstanceState);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        countView = (TextView) findViewById(R.id.tv_who_look_my_number);
        vipHintView = (TextView) findViewById(R.id.tv_open_vip_view_follow_user);
        vipHintView.setText(R.string.open_vip_view_mutual_follow);
        openVipButton = (TextView) findViewById(R.id.tv_open_vip);
        openVipButton.setSelected(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        followAdapter = new FollowAdapter(this, presenter);
        recyclerView.setAdapter(followAdapter);

        presenter.refresh();
        refreshUserInfo();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.mutual_follow);
        setLeftPic(R.mipmap.icon_title_back, onClickListener);

        findViewById(R.id.tv_open_vip).setOnClickListener(onClickListener);
    }

    // 更新用户信息
    private void refreshUserInfo() {
        User user = presenter.getUser();
        imageLoader.displayImage(user.getAvatar_url(), avatarView, UiUtils.getDefaultAvatar(user.getSex()));

        // The friend count is wrapped in a red font tag, put into the chosen string with format,
        // and rendered by Html.fromHtml. Sex 1 picks the girls wording and any other value the
        // schoolboy wording; with 12 friends the placeholder becomes the tag around 12.
        countView.setText(Html.fromHtml(String.format(getResString(user.getSex() == 1 ? R.string.x_girls_who_mutual_follow : R.string.x_schoolboy_who_mutual_follow),
                "<font color=\"#FE525A\">" + user.getFriend_num() + "</font>")));

        // Non-VIP users see both the hint and the button; VIP users see neither.
        if (user.isVip()) {
            openVipButton.setVisibility(View.GONE);
            vipHintView.setVisibility(View.GONE);
        } else {
            openVipButton.setVisibility(View.VISIBLE);
            vipHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataChanged(boolean clear) {
        followAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFollowerClick(int position) {
        // Taps from non-VIP users are ignored; for VIP users a tap opens the detail page of the
        // user at that grid position.
        if (presenter.getUser().isVip()) {
            goTo(UserDetailActivity.class, presenter.getUser(position).getId());
        }
    }

    private View.OnClickListener onClickListener = (View v) -> {
        switch (v.getId()) {
            case R.id.view_top_left:
                finish();
                break;
            case R.id.tv_open_vip:
                presenter.getAppController().getFunctionRouter().openUrl("/m/products/vip", true);
                break;
        }
    };

    private ConfirmDialog.ConfirmListener dialogCallback = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            presenter.getAppController().getFunctionRouter().openUrl("/m/products/vip", true);
        }
    };

    @Override
    protected Presenter getPresenter() {
        // Creates presenter and imageLoader once; onCreateContent and refreshUserInfo use both
        // fields, so this must run before them.
        if (presenter == null) {
            presenter = new UserListPresenter(this);
        }
        if (imageLoader == null) {
            imageLoader = new CountdownTimer(-1);
        }
        return presenter;
    }
}
