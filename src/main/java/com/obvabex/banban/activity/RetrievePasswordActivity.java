/*
 * Resets a forgotten password using a phone number, a verification code and a new password. One
 * watcher over the three fields lights the confirm button. The tap repeats the field checks and
 * adds the 6-to-20 password rule, and a sent code starts a 60-second countdown on the send button.
 * Valid input goes straight to the presenter's resetPassword, and onResetSuccess closes the
 * screen.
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
import com.obvabex.banban.R;
import com.obvabex.banban.iview.RetrievePasswordView;
import com.obvabex.banban.presenter.RetrievePasswordPresenter;

/**
 * 找回密码界面
 */
public class RetrievePasswordActivity extends SimpleCoreActivity implements RetrievePasswordView {
    private RetrievePasswordPresenter presenter;

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private TextView sendCodeButton;
    /**
     * Holds only the most recent countdown; onDestroy cancels it.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_retrieve_password);
        super.onCreateContent(savedInstanceState);

        phoneEdit = findViewById(R.id.et_phone);
        codeEdit = findViewById(R.id.et_verification_code);
        passwordEdit = findViewById(R.id.et_password);
        sendCodeButton = findViewById(R.id.tv_send_verification_code);
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.retrieve_password);

        sendCodeButton.setOnClickListener(clickListener);
        findViewById(R.id.tv_confirm).setOnClickListener(clickListener);

        phoneEdit.addTextChangedListener(inputWatcher);
        codeEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
    }

    @Override
    protected Presenter getPresenter() {
        if (null == presenter) {
            presenter = new RetrievePasswordPresenter(this);
        }
        return presenter;
    }

    /**
     * 找回密码界面输入框内容监听
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone = phoneEdit.getText().toString().trim();
            String code = codeEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            // Password length is not checked here, so the button can light up for a password that
            // the tap then rejects as too short or too long.
            if (!TextUtils.isEmpty(phone) && phone.length() == 11 && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(password)) {
                findViewById(R.id.tv_confirm).setSelected(true);
            } else {
                findViewById(R.id.tv_confirm).setSelected(false);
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
                    // Empty is checked before length, so a blank field and a 10-digit number get
                    // different toasts.
                    if (TextUtils.isEmpty(phone)) {
                        showToast(R.string.phone_number_not_null);
                        return;
                    } else if (phone.length() != 11) {
                        showToast(R.string.phone_number_length_error);
                        return;
                    }
                    presenter.sendVerificationCode(phone);
                    break;
                case R.id.tv_confirm://确认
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
                    // Unlike registration, no progress is shown and fast double clicks pass, so
                    // every valid tap calls resetPassword.
                    presenter.resetPassword(phoneNum, code, password);
                    break;
                case R.id.view_top_left:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onCodeSent() {
        showToast(R.string.send_verification_code_success);

        // Disabled so no new code can be requested by tapping until onFinish enables the button
        // again.
        sendCodeButton.setEnabled(false);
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
    public void onResetSuccess() {
        // Only closes the screen; unlike the other screens, no result is set for the caller.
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
