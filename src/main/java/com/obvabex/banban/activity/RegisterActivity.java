/*
 * Registers an account with a phone number, a verification code and a password. One watcher serves
 * all three input fields and lights the register button when the phone has 11 characters and the
 * other two fields are filled. The tap handler repeats those checks and adds a 6-to-20 password
 * length rule before asking the presenter to register. Sending a code is a separate presenter
 * call, and its success callback locks the send button for a 60-second countdown. A successful
 * registration opens PerfectInformationActivity with the new user and closes this screen.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.app.util.LogTags;
import com.app.util.Logger;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.RegisterView;
import com.obvabex.banban.presenter.RegisterPresenter;

/**
 * 注册界面
 */
public class RegisterActivity extends SimpleCoreActivity implements RegisterView {
    private RegisterPresenter presenter;

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private TextView sendCodeButton;
    private TextView agreementText;
    /**
     * Holds only the most recent countdown; onDestroy cancels it.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        super.onCreateContent(savedInstanceState);

        agreementText = findViewById(R.id.tv_register_agreement);

        phoneEdit = findViewById(R.id.et_phone);
        // A phone number passed in by the caller prefills the field; null or empty leaves the
        // field blank.
        String phoneParam = getParamStr();
        if (!TextUtils.isEmpty(phoneParam))
            phoneEdit.setText(phoneParam);
        codeEdit = findViewById(R.id.et_verification_code);
        passwordEdit = findViewById(R.id.et_password);
        sendCodeButton = findViewById(R.id.tv_send_verification_code);
    }

    @Override
    protected void addViewAction() {
        SpannableString spannableStr = new SpannableString(getString(R.string.register_or_login_express_agreement));
        // Only characters from index 13 to the end are tappable, so this index must match the
        // string resource. SPAN_EXCLUSIVE_INCLUSIVE makes text appended at the end join the span.
        spannableStr.setSpan(agreementSpan, 13, spannableStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannableStr);

        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.phone_number_register);

        findViewById(R.id.tv_register).setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);

        phoneEdit.addTextChangedListener(inputWatcher);
        codeEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
    }

    @Override
    protected Presenter getPresenter() {
        if (null == presenter) {
            presenter = new RegisterPresenter(this);
        }
        return presenter;
    }

    /**
     * 注册界面输入框内容监听
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // One watcher serves all three fields, so it reads every field on each change.
            String phone = phoneEdit.getText().toString().trim();
            String code = codeEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            // Password length is not checked here. A 3-character password therefore lights the
            // button, but the tap still shows the length toast.
            if (!TextUtils.isEmpty(phone) && phone.length() == 11 && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(password)) {
                findViewById(R.id.tv_register).setSelected(true);
            } else {
                findViewById(R.id.tv_register).setSelected(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_send_verification_code://发送验证码
                    String phone = phoneEdit.getText().toString().trim();
                    // Empty is tested before length so each case gets its own message. For
                    // example, a 10-digit number gets the length toast.
                    if (TextUtils.isEmpty(phone)) {
                        showToast(R.string.phone_number_not_null);
                        return;
                    } else if (phone.length() != 11) {
                        showToast(R.string.phone_number_length_error);
                        return;
                    }
                    presenter.sendVerificationCode(phone);
                    break;
                case R.id.tv_register://注册
                    String phoneNum = phoneEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNum)) {
                        showToast(R.string.phone_number_not_null);
                        return;
                    } else if (phoneNum.length() != 11) {
                        showToast(R.string.phone_number_length_error);
                        return;
                    }

                    String code = codeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        showToast(R.string.verification_code_not_null);
                        return;
                    }

                    String password = passwordEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(password)) {
                        showToast(R.string.password_not_null);
                        return;
                    } else if (password.length() < 6 || password.length() > 20) {
                        showToast(R.string.password_length_sex_to_twenty);
                        return;
                    }

                    // As with other submits, a fast double click sends no request.
                    if (!DoubleUtils.isFastDoubleClick()) {
                        showProgress(true);
                        presenter.register(phoneNum, code, password);
                    }
                    break;
                case R.id.view_top_left:
                    finish();
                    break;
            }
        }
    };

    ClickableSpan agreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            // Opens the agreement page through the app's function router, using a relative path.
            presenter.getAppController().getFunctionRouter().openUrl("/m/users/agreement", true);
        }
    };

    @Override
    public void onCodeSent() {
        showToast(R.string.send_verification_code_success);

        // Disabled for the whole countdown, so no second code can be requested by tapping until
        // onFinish enables it again.
        sendCodeButton.setEnabled(false);
        Logger.log(LogTags.TAG, "设置不能点击");
        timer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59 500 ms left shows as 59s.
                sendCodeButton.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                sendCodeButton.setText(R.string.regain);
                sendCodeButton.setEnabled(true);
            }
        };

        timer.start();
    }

    @Override
    public void onRegisterSuccess(User user) {
        // Finishing after goTo means going back does not return to this filled-in form.
        goTo(PerfectInformationActivity.class, user);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen, so it updates no views after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
