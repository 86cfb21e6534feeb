/*
 * Shows the user's diamond balance, this month's earnings and withdrawals, and withdrawable cash.
 * It links to the withdrawal form, income history and withdrawal history. The user is reloaded
 * through UserInfoPresenter on every resume, and showUser stores it and fills the fields, so the
 * figures refresh after returning from the other screens.
 */
package com.obvabex.banban.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.UserInfoView;
import com.obvabex.banban.presenter.UserInfoPresenter;

public class IncomeWithdrawalActivity extends SimpleCoreActivity implements UserInfoView{
    private UserInfoPresenter presenter;
    private TextView balanceText;
    private TextView earningsText;
    private TextView withdrawalsText;
    private TextView withdrawableText;
    /**
     * Null until showUser first runs, and while it is null the withdrawal button does nothing.
     */
    private User user;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_income_withdrawal);
        super.onCreateContent(savedInstanceState);
        balanceText = findViewById(R.id.tv_account_balance);
        earningsText = findViewById(R.id.tv_earnings);
        withdrawalsText = findViewById(R.id.tv_withdrawals);
        withdrawableText = findViewById(R.id.tv_withdrawable_cash);

        findViewById(R.id.tv_application_withdrawal).setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, not just on creation, so coming back from a withdrawal shows
        // updated amounts.
        presenter.loadUser();
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back,clickListener);
        setTitle(R.string.income_and_withdrawals);
        findViewById(R.id.tv_application_withdrawal).setOnClickListener(clickListener);
        findViewById(R.id.rl_income_details).setOnClickListener(clickListener);
        findViewById(R.id.rl_withdrawals_record).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_application_withdrawal:
                    {//申请提现
                        if(user == null) return;
                        // Passes the loaded user to the withdrawal form.
                        goTo(ApplicationWithdrawalActivity.class,user);
                    }
                    break;
                case R.id.rl_income_details:
                    {//收益明细
                        goTo(IncomeHistoryActivity.class);
                    }
                    break;
                case R.id.rl_withdrawals_record:
                    {
                        goTo(WithdrawalHistoryActivity.class);
                    }
                    break;
            }
        }
    };

    @Override
    public void showUser(User user) {
        this.user = user;
        balanceText.setText(user.getDiamond_amount()+"");
        String earnings = getString(R.string.this_month_earnings_diamonds,user.getCurrent_month_diamond());
        SpannableString earningsSpannableString = new SpannableString(earnings);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        // Colours red the characters from index 6 on, as many as the number has digits: for 1234
        // the span covers 6 to 10. This relies on the formatted string placing the number at index
        // 6.
        earningsSpannableString.setSpan(colorSpan, 6, (6+String.valueOf(user.getCurrent_month_diamond()).length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        earningsText.setText(earningsSpannableString);

        String withdrawals = getString(R.string.this_moon_withdrawals_diamonds,user.getCurrent_month_withdraw_diamond());
        SpannableString withdrawalsSpannableString = new SpannableString(withdrawals);
        // The same span object is reused; for a withdrawal amount of 50 it covers 6 to 8.
        withdrawalsSpannableString.setSpan(colorSpan, 6, (6+String.valueOf(user.getCurrent_month_withdraw_diamond()).length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        withdrawalsText.setText(withdrawalsSpannableString);

        // The cash amount is wrapped in a font tag, inserted into the format string and parsed
        // with Html.fromHtml, so only the amount shows in that colour.
        withdrawableText.setText(Html.fromHtml(String.format(getResources().getString(R.string.withdrawable_cash), "<font color=\"#FF7070\">"+user.getCny_amount()+"</font>")));
    }

    @Override
    protected Presenter getPresenter() {
        // Creates the presenter once; onResume calls loadUser on it.
        if (presenter == null)
            presenter = new UserInfoPresenter(this);
        return presenter;
    }
}
