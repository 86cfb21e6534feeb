/*
 * Collects an Alipay account and a real name, then requests a withdrawal of the whole balance of
 * the User passed in as the screen parameter. The amount cannot be edited: the user's cny amount
 * is both shown and sent. A shared text watcher marks the submit button selected only while both
 * fields are non-empty. The click handler repeats those checks with toasts, because selection does
 * not block taps. On success the balance on that User object is set to "0" and the screen closes
 * after 200 ms.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.os.Handler;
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
import com.obvabex.banban.iview.ApplicationWithdrawalView;
import com.obvabex.banban.presenter.ApplicationWithdrawalPresenter;

/**
 * 申请提现
 */
public class ApplicationWithdrawalActivity extends SimpleCoreActivity implements ApplicationWithdrawalView {

    private ApplicationWithdrawalPresenter withdrawalPresenter;
    private EditText alipayAccountInput;
    private EditText realNameInput;
    private TextView amountText;
    /**
     * Set from the screen parameter in onCreateContent. Its cny amount is both displayed and sent.
     */
    private User user;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_application_withdrawal:
                    // Both fields are trimmed, so input made only of spaces counts as empty.
                    String alipayAccount = alipayAccountInput.getText().toString().trim();
                    String realname = realNameInput.getText().toString().trim();
                    if (TextUtils.isEmpty(alipayAccount)) {
                        showToast(R.string.alipay_account_not_null);
                        return;
                    }
                    if (TextUtils.isEmpty(realname)) {
                        showToast(R.string.realname_not_null);
                        return;
                    }
                    // Sends the balance string as it is, for example "120.50", not an amount the
                    // user typed.
                    withdrawalPresenter.applyWithdrawal(alipayAccount, realname, user.getCny_amount());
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
            // Reads both fields instead of s, because the two inputs share this one watcher.
            String alipayAccount = alipayAccountInput.getText().toString().trim();
            String realName = realNameInput.getText().toString().trim();
            if (!TextUtils.isEmpty(alipayAccount) && !TextUtils.isEmpty(realName)) {
                findViewById(R.id.tv_application_withdrawal).setSelected(true);
            } else {
                findViewById(R.id.tv_application_withdrawal).setSelected(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_application_withdrawal);
        super.onCreateContent(savedInstanceState);
        alipayAccountInput = (EditText) findViewById(R.id.et_alipay_account);
        realNameInput = (EditText) findViewById(R.id.et_realname);
        amountText = (TextView) findViewById(R.id.tv_withdrawal_amount);
        // getParam must supply a User; any other type fails the cast, and null fails on the next
        // line.
        user = (User) getParam();
        // 可提现金额
        amountText.setText("¥" + user.getCny_amount());
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back,clickListener);
        setTitle(R.string.application_withdrawal);
        findViewById(R.id.tv_application_withdrawal).setOnClickListener(clickListener);
        alipayAccountInput.addTextChangedListener(inputWatcher);
        realNameInput.addTextChangedListener(inputWatcher);
    }

    @Override
    public void onWithdrawalSuccess() {
        // Zeroes the balance on the passed-in User object before the delayed close.
        user.setCny_amount("0");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },200);
    }

    @Override
    protected Presenter getPresenter() {
        if (withdrawalPresenter == null) {
            withdrawalPresenter = new ApplicationWithdrawalPresenter(this);
        }
        return withdrawalPresenter;
    }
}
