/*
 * Sign-in entry screen. Its buttons lead to phone login, to registration, or to a WeChat login,
 * and the tail of the agreement text opens the user agreement through the presenter's function
 * router. WeChat login goes through WeChatManager with loginCallback. The callback reads the user
 * from UserProfilePresenter and either starts MainActivity in a fresh task or sends the user on to
 * complete their profile. getPresenter() creates the presenter lazily and also fetches the
 * WeChatManager that the click handler needs.
 */
package com.obvabex.banban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.activity.SimpleCoreActivity;
import com.app.callback.SchemeCallback;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.app.util.Logger;
import com.app.wechat.WeChatManager;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.UserProfilePresenter;
import com.obvabex.banban.view.LoginView;

public class LoginActivity extends SimpleCoreActivity implements LoginView {

    private UserProfilePresenter presenter;
    private WeChatManager weChatManager;
    private TextView agreementView;

    /**
     * A field initializer, so it exists before addViewAction() attaches it to the four views.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    finish();
                    break;
                case R.id.tv_phone_number_login:
                    goTo(PhoneLoginActivity.class);
                    break;
                case R.id.tv_phone_number_register:
                    goTo(RegisterActivity.class);
                    break;
                case R.id.tv_weixin:
                    // Login mode is set before the request is sent, and loginCallback receives the
                    // result.
                    weChatManager.setLoginMode(true);
                    weChatManager.requestLogin(loginCallback);
                    break;

            }
        }
    };

    private SchemeCallback loginCallback = new SchemeCallback() {
        @Override
        public void onResult(String uri, JSONObject data) {
            Logger.log("applog", "uri:" + uri);
            User user = presenter.getUser();
            // An empty next_step means login is complete. "complete_profile" opens
            // PerfectInformationActivity with the user and closes this screen. Any other value
            // does nothing here.
            if (TextUtils.isEmpty(user.getNext_step())) {
                goToMainAndFinish();
            } else {
                if (user.getNext_step().equals("complete_profile")) {
                    goTo(PerfectInformationActivity.class, user);
                    finish();
                }
            }

        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreateContent(savedInstanceState);
        agreementView = (TextView) findViewById(R.id.tv_register_agreement);
    }

    @Override
    protected void addViewAction() {
        SpannableString str = new SpannableString(getString(R.string.register_or_login_express_agreement));
        // Characters from index 13 to the end become the link; for a 20-character string, indices
        // 13 to 19 are clickable. setSpan throws if the string has fewer than 13 characters. With
        // EXCLUSIVE_INCLUSIVE, text appended at the end joins the span.
        str.setSpan(agreementSpan, 13, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setText(str);

        findViewById(R.id.tv_phone_number_register).setOnClickListener(loginClickListener);
        findViewById(R.id.tv_phone_number_login).setOnClickListener(loginClickListener);
        findViewById(R.id.tv_weixin).setOnClickListener(loginClickListener);
        findViewById(R.id.iv_close).setOnClickListener(loginClickListener);
    }

    //用户协议点击
    ClickableSpan agreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            presenter.getAppController().getFunctionRouter().openUrl("/m/users/agreement", true);
        }
    };

    public void goToMainAndFinish() {
        // NEW_TASK together with CLEAR_TASK empties the existing task, so pressing back in
        // MainActivity does not return here.
        goTo(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    @Override
    protected Presenter getPresenter() {
        // Creates the presenter once; loginCallback and agreementSpan both read it.
        if (presenter == null) {
            presenter = new UserProfilePresenter(this);
        }
        // weChatManager is only set here, so a WeChat click before getPresenter() has run would
        // throw.
        weChatManager = WeChatManager.getInstance(this);
        return presenter;
    }
}
