/*
 * Shows the users who visited the current user's profile as a 4-column grid, under a header
 * holding the avatar and visitor count. WhoLookDataSource acts as the presenter: it provides the
 * user, the items behind the grid and the router used for the VIP page. refreshAdapter redraws the
 * grid when the presenter reports data, while the header is filled once at creation. Non-VIP users
 * get an upgrade button and hint, and visitor details open only for VIP users.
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
import com.obvabex.banban.adapter.WhoLookMeAdapter;
import com.obvabex.banban.iview.WhoLookMyView;
import com.obvabex.banban.dialog.ConfirmDialog;
import com.obvabex.banban.presenter.WhoLookDataSource;
import com.obvabex.banban.uils.UiUtils;

public class WhoLookMyActivity extends SimpleCoreActivity implements WhoLookMyView {

    private WhoLookDataSource presenter;
    /**
     * Back closes the screen; the open-VIP button opens the VIP product path through the data
     * source's router.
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
    private WhoLookMeAdapter lookAdapter;
    private GridLayoutManager gridLayoutManager;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_who_look_my);
        super.onCreateContent(savedInstanceState);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        numberView = (TextView) findViewById(R.id.tv_who_look_my_number);
        openVipHintView = (TextView) findViewById(R.id.tv_open_vip_view_follow_user);
        openVipView = (TextView) findViewById(R.id.tv_open_vip);
        openVipView.setSelected(true);
        listView = (RecyclerView) findViewById(R.id.recyclerview);
        listView.setItemAnimator(null);
        listView.setHasFixedSize(true);
        // Grid of four columns. The adapter is built around the data source, which getPresenter
        // must already have created.
        listView.setLayoutManager(gridLayoutManager = new GridLayoutManager(getActivity(), 4));
        listView.setAdapter(lookAdapter = new WhoLookMeAdapter(this, presenter));
        //初始化数据
        presenter.loadData();
        // Reads the data source's user right after loading starts, so the header shows whatever
        // user data it holds at that moment.
        refreshUserInfo();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.who_look_my);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        findViewById(R.id.tv_open_vip).setOnClickListener(clickListener);
    }

    private void refreshUserInfo() {
        User user = presenter.getUser();
        imageLoader.displayImage(user.getAvatar_url(), avatarView, UiUtils.getDefaultAvatar(user.getSex()));
        // Same scheme as the followers screen but with the visitor count. Sex 1 selects the girls
        // wording and anything else the schoolboy wording. A count of 7 becomes "<font
        // color=\"#FE525A\">7</font>" in the text before Html.fromHtml renders it.
        String numberHtml = String.format(getResString(
                user.getSex() == 1 ? R.string.x_girls_who_look_my :
                        R.string.x_schoolboy_who_look_my), "<font color=\"#FE525A\">" +
                user.getVisitor_num() + "</font>");
        numberView.setText(Html.fromHtml(numberHtml));
        // Only non-VIP users see the open-VIP button and its hint.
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
        // Full redraw regardless of isRefresh.
        lookAdapter.notifyDataSetChanged();
    }

    @Override
    public void openUserDetail(int position) {
        // Only VIP users can open a visitor's detail page; the item's id is passed to
        // UserDetailActivity.
        if (presenter.getUser().isVip()) {
            goTo(UserDetailActivity.class, presenter.getItem(position).getId());
        }
    }

    @Override
    protected Presenter getPresenter() {
        if (presenter == null) {
            presenter = new WhoLookDataSource(this);
        }
        if (imageLoader == null) {
            imageLoader = new CountdownTimer(-1);
        }
        return presenter;
    }
}
