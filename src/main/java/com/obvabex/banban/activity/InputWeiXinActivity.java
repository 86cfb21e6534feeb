/*
 * Lets the user edit the WeChat ID on their profile. The field is pre-filled from
 * presenter.getUser(), and the bind button sends the trimmed text to WeixinPresenter.updateWeixin.
 * The presenter is created lazily in getPresenter() and reports back through finishWithResult(),
 * which sets the activity result through the base class.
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
import com.obvabex.banban.presenter.WeixinPresenter;
import com.obvabex.banban.view.InputWeiXinView;

public class InputWeiXinActivity extends SimpleCoreActivity implements InputWeiXinView {

    private EditText weixinEditText;
    private WeixinPresenter presenter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_weixin);
        super.onCreateContent(savedInstanceState);
        weixinEditText = (EditText) findViewById(R.id.et_weixin);
        // presenter is only set in getPresenter(), so that method must already have run here or
        // this call throws.
        User user = presenter.getUser();
        if (!TextUtils.isEmpty(user.getWeixin())) {
            weixinEditText.setText(user.getWeixin());
        }
        findViewById(R.id.tv_bind).setSelected(true);
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.weixin_number);
        findViewById(R.id.tv_bind).setOnClickListener(clickListener);
        findViewById(R.id.iv_clear).setOnClickListener(clickListener);
    }

    /**
     * Initialized at construction, before addViewAction() registers it on the back icon, the bind
     * button and the clear icon.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_bind:
                    // Sent without validation. An all-blank entry trims to "" and is passed on
                    // as-is.
                    String weixin = weixinEditText.getText().toString().trim();
                    presenter.updateWeixin(weixin);
                    break;
                case R.id.iv_clear:
                    weixinEditText.setText("");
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
        // Creates the presenter on first use; later calls return the same object.
        if (presenter == null) {
            presenter = new WeixinPresenter(this);
        }
        return presenter;
    }
}
