/*
 * Text entry screen that accepts at most 20 characters after trimming. The watcher updates the
 * counter and the save button's selected state on every edit. Save checks the trimmed text again
 * and passes it to presenter.saveText, which answers through returnText, and that hands the text
 * back as the activity result.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.AddTextView;
import com.obvabex.banban.presenter.AddTextPresenter;

/**
 * @describe 添加文本Activity
 */
public class AddTextActivity extends SimpleCoreActivity implements AddTextView {

    private EditText contentInput;
    private TextView  wordCountView;
    private AddTextPresenter presenter;

    /**
     * Save rejects empty text and text longer than 20 characters with a toast. For example, 21
     * trimmed characters are refused, while exactly 20 go to the presenter.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_save:
                    String content = contentInput.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        showToast(R.string.please_input_content);
                        return;
                    }
                    if (content.length() > 20) {
                        showToast(R.string.text_message_not_greater_than_twenty_word);
                        return;
                    }
                    presenter.saveText(content);
                    break;
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_text);
        super.onCreateContent(savedInstanceState);
        contentInput = (EditText) findViewById(R.id.et_content);
        wordCountView = (TextView) findViewById(R.id.tv_word_length);
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.tv_save).setOnClickListener(clickListener);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.text_message);
        contentInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void returnText(String content) {
        setResult(content);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Counts trimmed characters, so "  hi " counts as 2, shows "2/20" and marks save as
            // selected. Over 20 or empty leaves save unselected, and empty shows the zero-length
            // label.
            String content = contentInput.getText().toString().trim();
            if (TextUtils.isEmpty(content) || content.length() > 20) {
                findViewById(R.id.tv_save).setSelected(false);
            } else {
                findViewById(R.id.tv_save).setSelected(true);
            }
            if(!TextUtils.isEmpty(content)) {
                wordCountView.setText(content.length() + "/20");
            } else {
                wordCountView.setText(R.string.word_length_zero);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public Presenter getPresenter() {
        // Lazily creates one AddTextPresenter and returns it on every later call.
        if (presenter == null) {
            presenter = new AddTextPresenter(this);
        }
        return presenter;
    }
}
