/*
 * Binds a phone number by first sending a verification code and then submitting the code and the
 * number together. Both steps require the trimmed number to be exactly 11 characters, and the bind
 * step also requires a code. A shared watcher highlights the bind button once both inputs look
 * valid. A successful send locks the send button behind a 60-second countdown, which onDestroy
 * cancels. A successful bind reports back through setResult(); AnchorAuthenticationActivity starts
 * this screen with request code 5.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.BindPhoneView;
import com.obvabex.banban.presenter.BindPhonePresenter;

/**
 * 绑定手机号
 */
public class BindPhoneActivity extends SimpleCoreActivity implements BindPhoneView {

    private BindPhonePresenter bindPresenter;
    private TextView sendCodeButton;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Held so that onDestroy can cancel the latest countdown.
     */
    private CountDownTimer timer;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNumber;
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_send_verification_code:
                    phoneNumber = phoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNumber)) {
                        showToast(R.string.phone_number_not_null);
                        return;
                    }
                    // Only the length is checked, not whether the characters are digits; a
                    // 10-digit number gets the length toast.
                    if (phoneNumber.length() != 11) {
                        showToast(R.string.phone_number_length_error);
                        return;
                    }
                    bindPresenter.sendVerificationCode(phoneNumber);
                    break;

                case R.id.tv_bind:
                    phoneNumber = phoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNumber)) {
                        showToast(R.string.phone_number_not_null);
                        return;
                    }
                    if (phoneNumber.length() != 11) {
                        showToast(R.string.phone_number_length_error);
                        return;
                    }
                    // The number is validated before the code, so an empty code is reported only
                    // once the number passes.
                    String verificationCode = codeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(verificationCode)) {
                        showToast(R.string.verification_code_not_null);
                        return;
                    }
                    bindPresenter.bindPhone(verificationCode, phoneNumber);
                    break;
            }
        }
    };

    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phoneNumber = phoneInput.getText().toString().trim();
            String verificationCode = codeInput.getText().toString().trim();
            // Mirrors the click checks, but selection is only visual; taps still go through the
            // click validation.
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11 && !TextUtils.isEmpty(verificationCode)) {
                findViewById(R.id.tv_bind).setSelected(true);
            } else {
                findViewById(R.id.tv_bind).setSelected(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_phone);
        super.onCreateContent(savedInstanceState);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_verification_code);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_verification_code);
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back,clickListener);
        setTitle(R.string.bind_phone);
        sendCodeButton.setOnClickListener(clickListener);
        findViewById(R.id.tv_bind).setOnClickListener(clickListener);
        phoneInput.addTextChangedListener(inputWatcher);
        codeInput.addTextChangedListener(inputWatcher);
    }

    @Override
    public void onSendCodeSuccess() {       // 验证码发送成功
        showToast(R.string.send_verification_code_success);
        // Disabling the button stops another request while the countdown runs.
        sendCodeButton.setEnabled(false);
        // 60 s in total, with a tick every second.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 42500 ms left shows "42s".
                sendCodeButton.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Re-enables sending and replaces the seconds with the retry label.
                sendCodeButton.setText(R.string.regain);
                sendCodeButton.setEnabled(true);
            }
        };
        timer.start();
    }

    @Override
    public void onBindSuccess(User bindUser) {
        // The returned user is not used; only a result is set for the caller.
        setResult();
    }

    @Override
    protected Presenter getPresenter() {
        if (bindPresenter == null) {
            bindPresenter = new BindPhonePresenter(this);
        }
        return bindPresenter;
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
