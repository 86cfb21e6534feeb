/*
 * Shows the current user's profile page (avatar, nickname, UID, VIP badge, visitor and follow
 * counts, a do-not-disturb switch and one row per balance item) and sends taps on its entries to
 * other screens or web paths. createPresenter() builds the presenter first and then the image
 * loader, which needs the presenter's user. onCreateView then draws the user the presenter already
 * holds and calls loadUser() for a fresh copy. showUserInfo redraws every view from one User, and
 * one clickListener serves all tappable views by telling them apart by view id. Profile edits come
 * back through onActivityResult with request code 4.
 */
package com.obvabex.banban.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.fragment.BaseFragment2;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.UserItem;
import com.app.util.Logger;
import com.kyleduo.switchbutton.SwitchButton;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.AnchorAuthenticationActivity;
import com.obvabex.banban.activity.EditUserInfoActivity;
import com.obvabex.banban.activity.IncomeWithdrawalActivity;
import com.obvabex.banban.activity.MutualFollowActivity;
import com.obvabex.banban.activity.MyAlbumActivity;
import com.obvabex.banban.activity.MyDynamicActivity;
import com.obvabex.banban.activity.MyFollowActivity;
import com.obvabex.banban.activity.MyGiftActivity;
import com.obvabex.banban.activity.MySettingActivity;
import com.obvabex.banban.activity.RealNameAuthenticationActivity;
import com.obvabex.banban.activity.WhoFollowMyActivity;
import com.obvabex.banban.activity.WhoLookMyActivity;
import com.obvabex.banban.activity.WorkbenchActivity;
import com.obvabex.banban.iview.PersonView;
import com.obvabex.banban.dialog.ConfirmDialog;
import com.obvabex.banban.presenter.UserDetailPresenter;
import com.obvabex.banban.uils.UiUtils;

import java.util.List;

/**
 * 个人详情界面
 */
public class PersonFragment extends BaseFragment2 implements PersonView{
    /**
     * Created lazily in createPresenter(), which also builds imageLoader. onCreateView uses presenter
     * without a null check, so createPresenter() must have run before it.
     */
    private UserDetailPresenter presenter;
    private ImageView avatarView, vipView;
    private TextView nicknameView, idView, fortuneView;
    private TextView whoLookMyCountView, whoFollowMyCountView, myFollowCountView, mutualFollowCountView;
    private SwitchButton doNotDisturbSwitch;
    /**
     * Holds one inflated layout_user_item row per balance entry; showUserInfo clears and rebuilds
     * it only when the balance list is non-empty.
     */
    private LinearLayout balanceContainer;
    /**
     * Built in createPresenter() with the current user's default avatar, and used by displayImage
     * for the avatar and for the balance icons.
     */
    private CountdownTimer imageLoader;
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked sends status 3 and unchecked sends 0. showUserInfo reads status 3 as
            // checked, so the switch and the stored status use the same mapping.
            presenter.updateOnlineStatus(isChecked ? 3 : 0);
        }
    };
    /**
     * Handles every view registered in initListeners and each balance row, choosing the action by
     * view id alone.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_avatar:case R.id.iv_edit:
                    // Request code 4 is the value onActivityResult tests before it redraws the
                    // edited user.
                    goToForResult(EditUserInfoActivity.class, 4);
                    break;
                case R.id.iv_vip:
                    // Only a non-VIP user is sent to the VIP product page; for a VIP, tapping the
                    // badge does nothing.
                    if(!presenter.getCurrentUser().isVip()){
                        presenter.getAppController().getFunctionRouter().openUrl("/m/products/vip", true);
                    }
                    break;
                case R.id.ll_item:
                    // Reached from balance rows, whose tag showUserInfo set to the item's charge
                    // URL; that URL is opened through the one-argument openUrl.
                    String url = (String) v.getTag();
                    presenter.getAppController().getFunctionRouter().openUrl(url);
                    break;
                case R.id.rl_my_album: goTo(MyAlbumActivity.class);break;
                case R.id.rl_my_dynamic: goTo(MyDynamicActivity.class);break;
                case R.id.rl_my_gift: goTo(MyGiftActivity.class);break;
                case R.id.rl_my_level: presenter.getAppController().getFunctionRouter().openUrl("/m/users/level", true);break;
                case R.id.rl_real_name_authentication: goTo(RealNameAuthenticationActivity.class);break;
                case R.id.rl_setting: goTo(MySettingActivity.class);break;
                case R.id.ll_who_look_my: goTo(WhoLookMyActivity.class);break;
                case R.id.ll_who_follow_my: goTo(WhoFollowMyActivity.class);break;
                case R.id.ll_my_follow: goTo(MyFollowActivity.class);break;
                case R.id.ll_mutual_follow: goTo(MutualFollowActivity.class);break;
                case R.id.tv_income_withdrawal:
                    // User type 0 gets a confirm dialog whose confirm action opens anchor
                    // authentication; any other type goes straight to the withdrawal screen.
                    if(presenter.getCurrentUser().getUser_type() == 0){
                        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), getString(R.string.need_complete_anchor_authentication));
                        confirmDialog.setConfirmListener(dialogListener);
                        confirmDialog.show();
                    }else {
                        goTo(IncomeWithdrawalActivity.class);
                    }
                    break;
                case R.id.tv_workbench:
                    // Uses the same type-0 gate and dialog as income withdrawal.
                    if(presenter.getCurrentUser().getUser_type() == 0){
                        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), getString(R.string.need_complete_anchor_authentication));
                        confirmDialog.setConfirmListener(dialogListener);
                        confirmDialog.show();
                    }else {
                        goTo(WorkbenchActivity.class);
                    }
                    break;
                case R.id.tv_anchor_authentication:
                    // Unlike the two gates above, which test for 0, this one only blocks type 1
                    // with a toast; type 0 and any other value open the authentication screen.
                    if(presenter.getCurrentUser().getUser_type() == 1){
                        showToast(R.string.you_already_is_anchor);
                    }else {
                        goTo(AnchorAuthenticationActivity.class);
                    }
                    break;
            }
        }
    };

    /**
     * Shared by both gated dialogs, so confirming always opens anchor authentication, whichever
     * entry raised the dialog.
     */
    private ConfirmDialog.ConfirmListener dialogListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            goTo(AnchorAuthenticationActivity.class);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("devtrace", "PersonFragment requestCode:" + requestCode + " resultCode:" + resultCode);
        // The redraw uses presenter.getCurrentUser() as it stands and does not request the user
        // again.
        if(requestCode == 4 && resultCode == Activity.RESULT_OK){
            Logger.debug("devtrace", "修改用户信息成功");
            showUserInfo(presenter.getCurrentUser());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshView() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_person, null);
        // findView calls below come after setRootView.
        setRootView(view);
        avatarView = (ImageView) findView(R.id.iv_avatar);
        nicknameView = (TextView) findView(R.id.tv_nickname);
        idView = (TextView) findView(R.id.tv_id);
        vipView = (ImageView) findView(R.id.iv_vip);
        fortuneView = (TextView) findView(R.id.tv_plute);
        whoLookMyCountView = (TextView) findView(R.id.tv_who_look_my);
        whoFollowMyCountView = (TextView) findView(R.id.tv_who_follow_my);
        myFollowCountView = (TextView) findView(R.id.tv_my_follow);
        mutualFollowCountView = (TextView) findView(R.id.tv_mutual_follow);
        doNotDisturbSwitch = (SwitchButton) findView(R.id.sb_do_not_disturb);
        balanceContainer = (LinearLayout) findView(R.id.ll_item);
        // Draws the cached user right away so the page is filled before the loadUser() call in
        // refreshData.
        showUserInfo(presenter.getCurrentUser());
        refreshData();
        return view;
    }

    /**
     * Public way to reload the user; it only calls presenter.loadUser().
     */
    public void refreshData(){
        presenter.loadUser();
    }

    @Override
    protected void initListeners() {
        // vipView and doNotDisturbSwitch are read from fields here, so onCreateView must already
        // have assigned them.
        findView(R.id.iv_edit).setOnClickListener(clickListener);
        vipView.setOnClickListener(clickListener);
        findView(R.id.rl_setting).setOnClickListener(clickListener);
        findView(R.id.iv_avatar).setOnClickListener(clickListener);
        findView(R.id.ll_who_look_my).setOnClickListener(clickListener);
        findView(R.id.ll_my_follow).setOnClickListener(clickListener);
        findView(R.id.ll_who_follow_my).setOnClickListener(clickListener);
        findView(R.id.ll_mutual_follow).setOnClickListener(clickListener);
        findView(R.id.rl_my_gift).setOnClickListener(clickListener);
        findView(R.id.rl_my_dynamic).setOnClickListener(clickListener);
        findView(R.id.rl_my_album).setOnClickListener(clickListener);
        findView(R.id.rl_real_name_authentication).setOnClickListener(clickListener);
        findView(R.id.rl_my_level).setOnClickListener(clickListener);
        findView(R.id.tv_anchor_authentication).setOnClickListener(clickListener);
        findView(R.id.tv_income_withdrawal).setOnClickListener(clickListener);
        findView(R.id.tv_workbench).setOnClickListener(clickListener);
        doNotDisturbSwitch.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public void showUserInfo(User detail) {
        nicknameView.setText(detail.getNickname());
        // The sex-based default is set first so that a user without avatar_url still shows a
        // placeholder; when a URL exists, it loads over it with the same default.
        avatarView.setImageResource(UiUtils.getDefaultAvatar(detail.getSex()));
        if(!TextUtils.isEmpty(detail.getAvatar_url())){
            imageLoader.displayImage(detail.getAvatar_url(), avatarView, UiUtils.getDefaultAvatar(detail.getSex()));
        }
        idView.setText("UID:" + detail.getUid());
        if(detail.isVip()){
            vipView.setImageResource(R.mipmap.icon_vip);
        }else {
            vipView.setImageResource(R.mipmap.icon_become_vip);
        }
        // Each count is made a String by concatenation, because TextView.setText(int) would treat
        // the number as a string resource id.
        whoLookMyCountView.setText(""+detail.getVisitor_num());
        whoFollowMyCountView.setText(""+detail.getFollower_num());
        myFollowCountView.setText(detail.getFollow_num()+"");
        mutualFollowCountView.setText(detail.getFriend_num()+"");

        // The no-event setter keeps this redraw from firing checkedListener and sending
        // updateOnlineStatus back.
        doNotDisturbSwitch.setCheckedImmediatelyNoEvent(detail.getOnline_status() == 3);

        // Sex 1 hides the three anchor views and shows fortune with the view selected. Any other
        // value, for example 2, shows them and shows charm unselected.
        if(detail.getSex() == 1){// 不显示主播相关入口
            findView(R.id.rl_anchor_relevant).setVisibility(View.GONE);
            findView(R.id.ll_anchor_authentication).setVisibility(View.GONE);
            findView(R.id.view_anchor_relevant).setVisibility(View.GONE);
            fortuneView.setSelected(true);
            fortuneView.setText(""+detail.getFortune());
        }else {
            findView(R.id.rl_anchor_relevant).setVisibility(View.VISIBLE);
            findView(R.id.ll_anchor_authentication).setVisibility(View.VISIBLE);
            findView(R.id.view_anchor_relevant).setVisibility(View.VISIBLE);
            fortuneView.setSelected(false);
            fortuneView.setText(""+detail.getCharm());
        }

        // A null or empty list leaves any rows built by an earlier call in place, since
        // removeAllViews runs only inside this branch.
        if(detail.getBalances() != null && detail.getBalances().size() > 0){
            balanceContainer.removeAllViews();

            List<UserItem> balances = detail.getBalances();
            for (int i = 0; i < balances.size(); i++) {
                UserItem item = balances.get(i);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_user_item, null);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                TextView nameView = (TextView) view.findViewById(R.id.tv_name);
                TextView valueView = (TextView) view.findViewById(R.id.tv_value);
                View lineView = view.findViewById(R.id.view_line);

                nameView.setText(item.getName());
                if(!TextUtils.isEmpty(item.getIcon_url())){
                    imageLoader.displayImage(item.getIcon_url(), ivIcon);
                }
                // DIAMOND wraps the amount in a coloured font tag inside the diamond_balance
                // format and renders it with Html.fromHtml. VIP does the same with the remaining
                // days and hides the value when day is 0 or less. Other types keep valueView as
                // inflated.
                if(item.getType().equals("DIAMOND")){
                    valueView.setText(Html.fromHtml(String.format(getString(R.string.diamond_balance), "<font color=\"#FE525A\">"+item.getAmount()+"</font>")));
                }else if(item.getType().equals("VIP")){
                    if(item.getDay() > 0){
                        valueView.setText(Html.fromHtml(String.format(getString(R.string.surplus_x_day), "<font color=\"#FE525A\">"+item.getDay()+"</font>")));
                    }else {
                        valueView.setVisibility(View.INVISIBLE);
                    }
                }

                // The tag is read back by clickListener's ll_item branch.
                view.setTag(item.getCharge_url());
                view.setOnClickListener(clickListener);
                // Only the last row loses its divider; with three items, rows 0 and 1 keep theirs
                // and row 2 drops it.
                if(i == balances.size() - 1){
                    lineView.setVisibility(View.GONE);
                }
                balanceContainer.addView(view);
            }
        }

        // Runs after the sex branch so that, when isAuthVersion() is true, the anchor views end up
        // hidden even where that branch showed them.
        if(presenter.isAuthVersion()){
            findView(R.id.rl_anchor_relevant).setVisibility(View.GONE);
            findView(R.id.ll_anchor_authentication).setVisibility(View.GONE);
            findView(R.id.view_anchor_relevant).setVisibility(View.GONE);
        }
    }

    @Override
    protected Presenter createPresenter() {
        // The null checks make repeated calls return the same presenter and loader instead of
        // replacing them.
        if(presenter == null){
            presenter = new UserDetailPresenter(this);
        }
        // Built after the presenter because its default avatar comes from
        // presenter.getCurrentUser().getSex().
        if(imageLoader == null){
            imageLoader = new CountdownTimer(UiUtils.getDefaultAvatar(presenter.getCurrentUser().getSex()));
        }
        return presenter;
    }
}
