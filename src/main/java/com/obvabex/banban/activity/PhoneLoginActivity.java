/*
 * Signs a user in with an 11-character phone number and a password, or through WeChat, and sends
 * them on to the next screen. The click handler validates the phone and password fields locally
 * before PhoneBindPresenter.login runs, while inputWatcher only toggles the login button's
 * selected look as the user types. The WeChat path hands loginCallback to WeChatManager, and that
 * callback reads the presenter's current user to choose between MainActivity and
 * PerfectInformationActivity. Links also lead to registration, password recovery and the user
 * agreement.
 */
package com.obvabex.banban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.activity.SimpleCoreActivity;
import com.app.callback.SchemeCallback;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.app.util.Logger;
import com.app.wechat.WeChatManager;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.PhoneLoginView;
import com.obvabex.banban.presenter.PhoneBindPresenter;

/**
 * description ：手机号码登录
 */
public class PhoneLoginActivity extends SimpleCoreActivity implements PhoneLoginView {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView agreementText;//用户协议
    private PhoneBindPresenter presenter;
    private WeChatManager weChatManager;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_phone_login);
        super.onCreateContent(savedInstanceState);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        agreementText = (TextView) findViewById(R.id.tv_register_agreement);
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.phone_number_login);
        findViewById(R.id.tv_now_register).setOnClickListener(clickListener);
        findViewById(R.id.tv_forget_password).setOnClickListener(clickListener);
        // Only characters from index 13 to the end of the agreement string are clickable, so the
        // split depends on the wording of that string resource. LinkMovementMethod is needed for
        // taps to reach the ClickableSpan.
        SpannableString spanString = new SpannableString(getString(R.string.register_or_login_express_agreement));
        spanString.setSpan(agreementSpan, 13, spanString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spanString);
        findViewById(R.id.tv_phone_number_login).setOnClickListener(clickListener);
        findViewById(R.id.tv_weixin).setOnClickListener(clickListener);
        phoneEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_now_register://立即注册
                    // A typed phone number is passed to RegisterActivity as its parameter; an
                    // empty field opens it with none.
                    String phoneNumber = phoneEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNumber)) {
                        goTo(RegisterActivity.class);
                    } else {
                        //phone
                        goTo(RegisterActivity.class, phoneNumber);
                    }
                    break;
                case R.id.tv_forget_password://忘记密码
                    goTo(RetrievePasswordActivity.class);
                    break;
                case R.id.tv_phone_number_login:
                    String phone = phoneEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showToast(R.string.phone_number_not_null);
                        return;
                    }
                    // Checks run in order and stop at the first failure, all on trimmed text:
                    // empty phone, phone not 11 characters, empty password, then password outside
                    // 6 to 20 characters. Any 11-digit number with "abc12" fails on the password
                    // length.
                    if (phone.length() != 11) {
                        showToast(R.string.phone_number_length_error);
                        return;
                    }
                    String password = passwordEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(password)) {
                        showToast(R.string.password_not_null);
                        return;
                    }
                    if (password.length() < 6 || password.length() > 20) {
                        showToast(R.string.password_length_sex_to_twenty);
                        return;
                    }
                    // Progress is shown before login starts; this handler does nothing with the
                    // outcome.
                    showProgress();
                    presenter.login(phone, password);

                    break;
                // view_top_left is the back icon installed by setLeftPic in addViewAction.
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_weixin:
                    // The WeChat manager is fetched once and reused. Login mode is set on every
                    // tap before login is requested with loginCallback.
                    if (weChatManager == null) {
                        weChatManager = WeChatManager.getInstance(PhoneLoginActivity.this);
                    }
                    weChatManager.setLoginMode(true);
                    weChatManager.requestLogin(loginCallback);
                    break;
            }
        }
    };

    private SchemeCallback loginCallback = new SchemeCallback() {
        @Override
        public void onResult(String uri, JSONObject data) {
            Logger.log("ansen", "uri:" + uri);
            // The route depends on the current user's next_step: empty goes to main, and
            // "complete_profile" opens PerfectInformationActivity with that User and closes this
            // screen. Any other value leaves the user here.
            User user = presenter.getCurrentUser();
            if (TextUtils.isEmpty(user.getNext_step())) {
                // 进入主页
                goToMain();
                //login success jump to main
            } else if (user.getNext_step().equals("complete_profile")) {
                goTo(PerfectInformationActivity.class, user);
                finish();
            }
        }
    };

    /**
     * Opens the agreement page by its relative path through the app's function router.
     */
    ClickableSpan agreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            //用户协议
            presenter.getAppController().getFunctionRouter().openUrl("/m/users/agreement", true);
        }
    };
    //输入框内容监听
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button looks active only with an 11-character phone and a non-empty password.
            // The 6 to 20 password rule is left to the click handler, and the button stays
            // clickable either way.
            String phone = phoneEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone) || phone.length() != 11 || TextUtils.isEmpty(password)) {
                findViewById(R.id.tv_phone_number_login).setSelected(false);
            } else {
                findViewById(R.id.tv_phone_number_login).setSelected(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void goToMain() {
        // Clearing the task makes MainActivity its root, so back cannot return to the login
        // screen.
        goTo(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    @Override
    protected Presenter getPresenter() {
        if (presenter == null) {
            presenter = new PhoneBindPresenter(this);
        }
        return presenter;
    }
}
