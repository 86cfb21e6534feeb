/*
 * Lets the user edit the QQ number on their profile. The field is pre-filled from
 * presenter.getUser(), and the bind button sends the trimmed text to QqPresenter.updateQq. The
 * presenter is created lazily in getPresenter() and reports back through finishWithResult(), which
 * sets the activity result through the base class.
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
import com.obvabex.banban.presenter.QqPresenter;
import com.obvabex.banban.view.InputQqView;

public class InputQqActivity extends SimpleCoreActivity implements InputQqView {

    private EditText qqEditText;
    private QqPresenter presenter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_qq);
        super.onCreateContent(savedInstanceState);
        qqEditText = (EditText) findViewById(R.id.et_qq);
        // Relies on getPresenter() having already assigned presenter; otherwise this dereference
        // throws.
        User user = presenter.getUser();
        if (!TextUtils.isEmpty(user.getQq())) {
            qqEditText.setText(user.getQq());
        }
        findViewById(R.id.tv_bind).setSelected(true);
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.qq);
        findViewById(R.id.tv_bind).setOnClickListener(clickListener);
        findViewById(R.id.iv_clear).setOnClickListener(clickListener);
    }

    /**
     * A field initializer, so it exists before addViewAction() attaches it to the back icon, the
     * bind button and the clear icon.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_bind:
                    // No length or emptiness check is made. Whatever remains after trimming,
                    // including "", goes straight to updateQq.
                    String qq = qqEditText.getText().toString().trim();
                    presenter.updateQq(qq);
                    break;
                case R.id.iv_clear:
                    qqEditText.setText("");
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
        // Lazily creates the one presenter instance, which is reused on every later call.
        if (presenter == null) {
            presenter = new QqPresenter(this);
        }
        return presenter;
    }
}
