/*
 * Lets the user edit the mobile number on their profile. The field is pre-filled from
 * presenter.getUser(), and the bind button passes the trimmed text to
 * MobilePresenter.updateMobile. The presenter is created lazily in getPresenter() and reports back
 * through finishWithResult(), which sets the activity result through the base class.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.MobilePresenter;
import com.obvabex.banban.view.InputPhoneView;

public class InputPhoneActivity extends SimpleCoreActivity implements InputPhoneView {

    private EditText phoneEditText;
    private MobilePresenter presenter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_phone);
        super.onCreateContent(savedInstanceState);
        phoneEditText = (EditText) findViewById(R.id.et_phone);
        // presenter is only assigned in getPresenter(), so that method must have run before this
        // line or the call throws a NullPointerException.
        User user = presenter.getUser();
        if (!TextUtils.isEmpty(user.getMobile())) {
            phoneEditText.setText(user.getMobile());
        }
        // Marks the bind button as selected from the start, whatever the field contains.
        findViewById(R.id.tv_bind).setSelected(true);
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.phone_number);
        findViewById(R.id.tv_bind).setOnClickListener(clickListener);
        findViewById(R.id.iv_clear).setOnClickListener(clickListener);
    }

    /**
     * Built as a field initializer when the activity is constructed, so it already exists when
     * addViewAction() attaches it to the back icon, the bind button and the clear icon.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_bind:
                    String mobilePhone = phoneEditText.getText().toString().trim();
                    // An empty field is sent as "" instead of being rejected. Any other input must
                    // be exactly 11 characters after trimming: a 10-character entry only shows the
                    // length toast and sends nothing.
                    if (TextUtils.isEmpty(mobilePhone)) {
                        presenter.updateMobile("");
                    } else if (mobilePhone.length() == 11) {
                        presenter.updateMobile(mobilePhone);
                    } else {
                        showToast(R.string.phone_number_length_error);
                    }

                    break;
                case R.id.iv_clear:
                    phoneEditText.setText("");
                    break;
            }
        }
    };

    @Override
    public void finishWithResult() {
        setResult();
    }

    @Override
    protected Presenter getPresenter() {
        // Creates the presenter once and returns the same instance on every later call.
        if (presenter == null) {
            presenter = new MobilePresenter(this);
        }
        return presenter;
    }
}
