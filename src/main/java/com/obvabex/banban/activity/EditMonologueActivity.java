/*
 * Edits the user's personal signature, prefilled from the user held by the presenter. Save trims
 * the text, rejects anything over 50 characters with a toast, and otherwise sends it through
 * presenter.updateMonologue. onSaveSuccess then calls setResult. The presenter is created lazily
 * in getPresenter, which onCreateContent depends on.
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
import com.obvabex.banban.iview.EditMonologueView;
import com.obvabex.banban.presenter.MonologuePresenter;

/**
 * 编辑个性签名Activity
 */
public class EditMonologueActivity extends SimpleCoreActivity implements EditMonologueView {
    private EditText monologueEdit;
    private MonologuePresenter presenter;
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_top_left://返回
                    finish();
                    break;
                case R.id.tv_save://保存
                    String monologue=monologueEdit.getText().toString().trim();
                    // The length is counted after trimming: 51 characters shows the toast and
                    // sends nothing, while exactly 50 passes. An empty string has length 0 and is
                    // sent.
                    if(monologue.length()>50)
                    {
                        showToast(R.string.monologue_not_greater_than_fifty_word);
                        break;
                    }
                    presenter.updateMonologue(monologue);
                    break;
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_monologue);
        super.onCreateContent(savedInstanceState);
        monologueEdit=findViewById(R.id.et_monologue);
        // Reads the presenter field directly, so this relies on getPresenter having created it
        // first.
        User user=presenter.getUser();
        if(!TextUtils.isEmpty(user.getMonologue())){
            monologueEdit.setText(user.getMonologue());
        }
        // The save button is always shown as selected here, whatever the field holds.
        findViewById(R.id.tv_save).setSelected(true);
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.tv_save).setOnClickListener(clickListener);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.autograph);
    }

    @Override
    public void onSaveSuccess() {
        setResult();
    }

    @Override
    public Presenter getPresenter() {
        if (presenter == null) {
            presenter = new MonologuePresenter(this);
        }
        return presenter;
    }
}
