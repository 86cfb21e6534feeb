/*
 * Settings screen: shows the user's bound phone, bound WeChat, contact phone, QQ and WeChat id, a
 * switch for showing contact details, and entries to other settings pages and to logout. Values
 * come from SettingPresenter's user object when the screen opens. Each edit screen starts with its
 * own request code (5 bound phone, 9 WeChat id, 10 phone, 11 QQ), and on RESULT_OK the matching
 * label is read again from that same user. WeChat binding runs through WeChatManager, whose
 * callback passes the token data to the presenter, and showWeixinNickname displays the result.
 */
package com.obvabex.banban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.activity.SimpleCoreActivity;
import com.app.callback.SchemeCallback;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.app.wechat.WeChatManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.SettingView;
import com.obvabex.banban.presenter.SettingPresenter;

/**
 * 描述：我的设置
 *
 */
public class MySettingActivity extends SimpleCoreActivity implements SettingView {
    private SettingPresenter presenter;
    private SwitchButton contactSwitch;
    private TextView bindPhoneView;
    private TextView bindWeixinView;
    private TextView weixinView;
    private TextView phoneView;
    private TextView qqView;
    private TextView cacheSizeView;

    /**
     * Created on the first WeChat bind tap and reused after that.
     */
    private WeChatManager weChatManager;

    @Override
    protected Presenter getPresenter() {
        if (null == presenter) {
            // Creates one presenter lazily; onCreateContent reads the field directly, so this must
            // have been called before it.
            presenter = new SettingPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_setting);
        super.onCreateContent(savedInstanceState);
        bindPhoneView = (TextView) findViewById(R.id.tv_bind_phone);
        bindWeixinView = (TextView) findViewById(R.id.tv_bind_weixin);
        qqView = (TextView) findViewById(R.id.tv_qq);
        weixinView = (TextView) findViewById(R.id.tv_weixin);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        cacheSizeView = (TextView) findViewById(R.id.tv_cache_size);
        cacheSizeView.setText("0");

        User user = presenter.getUser();
        // Each label is set only when the user's value is non-empty, so a null or empty value
        // leaves the layout's default text.
        if (!TextUtils.isEmpty(user.getAuthed_mobile())) {
            bindPhoneView.setText(user.getAuthed_mobile());
        }
        if (!TextUtils.isEmpty(user.getWeixin_nickname())) {
            bindWeixinView.setText(user.getWeixin_nickname());
        }
        if (!TextUtils.isEmpty(user.getMobile())) {
            phoneView.setText(user.getMobile());
        }
        if (!TextUtils.isEmpty(user.getQq())) {
            qqView.setText(user.getQq());
        }
        if (!TextUtils.isEmpty(user.getWeixin())) {
            weixinView.setText(user.getWeixin());
        }
        contactSwitch = (SwitchButton) findViewById(R.id.sb_show_contact);
        // On means contact details are shown, the inverse of isHidden_contact. The switch is set
        // here, before addViewAction attaches its listener (and addViewAction needs contactSwitch
        // assigned here), so this initial state does not call toggleContact.
        contactSwitch.setChecked(!presenter.getUser().isHidden_contact());
        findViewById(R.id.tv_logout).setSelected(true);
        // For users whose sex value is 1, the paid public-contact row is removed from the layout.
        if (presenter.getUser().getSex() == 1) {
            findViewById(R.id.ll_public_contact_pay).setVisibility(View.GONE);
        }
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.my_setting);
        findViewById(R.id.rl_privacy_setting).setOnClickListener(clickListener);
        findViewById(R.id.rl_blacklist).setOnClickListener(clickListener);
        findViewById(R.id.rl_about_me).setOnClickListener(clickListener);
        findViewById(R.id.rl_clear_cache).setOnClickListener(clickListener);
        findViewById(R.id.tv_logout).setOnClickListener(clickListener);
        findViewById(R.id.rl_bind_phone).setOnClickListener(clickListener);
        findViewById(R.id.rl_bind_weixin).setOnClickListener(clickListener);
        findViewById(R.id.rl_weixin).setOnClickListener(clickListener);
        findViewById(R.id.rl_phone).setOnClickListener(clickListener);
        findViewById(R.id.rl_qq).setOnClickListener(clickListener);
        contactSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            presenter.toggleContact();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;

                case R.id.rl_privacy_setting: //隐私设置
                    goTo(PrivacySettingActivity.class);
                    break;

                case R.id.rl_blacklist: //黑名单
                    goTo(BlacklistActivity.class);
                    break;

                case R.id.rl_about_me: //关于我们
                    goTo(AboutMeActivity.class);
                    break;

                case R.id.rl_clear_cache: //清理缓存
                    showToast(R.string.clear_cache_success);
                    break;

                case R.id.tv_logout: //退出登录
                    presenter.logout();
                    break;

                case R.id.rl_phone:
                    goToForResult(InputPhoneActivity.class, 10);
                    break;

                // The bind-phone screen opens only when no authenticated mobile is stored;
                // otherwise a toast says a phone is already bound.
                case R.id.rl_bind_phone:
                    if (TextUtils.isEmpty(presenter.getUser().getAuthed_mobile())) {
                        goToForResult(BindPhoneActivity.class, 5);
                    } else {
                        showToast(R.string.you_already_bind_phone);
                    }
                    break;

                case R.id.rl_qq:
                    goToForResult(InputQqActivity.class, 11);
                    break;

                case R.id.rl_weixin:
                    goToForResult(InputWeiXinActivity.class, 9);
                    break;

                case R.id.rl_bind_weixin:
                    // An existing WeChat nickname counts as already bound, so the method returns
                    // without starting an auth request.
                    if (!TextUtils.isEmpty(presenter.getUser().getWeixin_nickname())) {
                        showToast(R.string.weixin_bound);
                        return;
                    }
                    if (weChatManager == null) {
                        weChatManager = WeChatManager.getInstance(MySettingActivity.this);
                    }
                    // Login mode is switched off before the request, and authListener receives the
                    // result.
                    weChatManager.setLoginMode(false);
                    weChatManager.requestLogin(authListener);
                    break;
            }
        }
    };

    @Override
    public void logoutAndGoToLogin() {
        // Starts login with the new-task and clear-task flags, which on an Intent drop the
        // existing back stack, then finishes this screen.
        goTo(LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    private SchemeCallback authListener = new SchemeCallback() {
        @Override
        public void onResult(String content, JSONObject data) {
            // Reads three keys from the callback's JSON; the presenter takes them in the order
            // token, appid, openid, which differs from the order they are read.
            String access_token = data.getString("access_token");
            String openid = data.getString("openid");
            String appid = data.getString("appid");
            presenter.bindWeixin(access_token, appid, openid);
        }
    };

    @Override
    public void showWeixinNickname(User user) {
        bindWeixinView.setText(user.getWeixin_nickname());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch reads again from presenter.getUser() instead of the result Intent, so a
        // label changes only if the edit screen already updated that user; unknown request codes
        // are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                bindPhoneView.setText(presenter.getUser().getAuthed_mobile());
            } else if (requestCode == 11) {
                qqView.setText(presenter.getUser().getQq());
            } else if (requestCode == 9) {
                weixinView.setText(presenter.getUser().getWeixin());
            } else if (requestCode == 10) {
                phoneView.setText(presenter.getUser().getMobile());
            }
        }
    }

    @Override
    public void onContactToggled() {

    }
}
