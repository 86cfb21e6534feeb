/*
 * Edits the user's nickname. The field is prefilled from the presenter's user, with the cursor
 * placed after the existing text. A text watcher marks the save button as selected only while the
 * trimmed input is non-empty. Save applies the same rule again: empty input gets a toast, and
 * anything else goes to presenter.updateNickname, after which onSaveSuccess calls setResult.
 * getPresenter delegates to ensurePresenter, which creates the presenter once and returns the same
 * instance on later calls.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.EditNicknameView;
import com.obvabex.banban.presenter.NicknamePresenter;

/**
 * 编辑昵称Activity
 */
public class EditNicknameActivity extends SimpleCoreActivity implements EditNicknameView{
    private EditText nicknameEdit;
    private NicknamePresenter presenter;
    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the EditText rather than s and trims it, so input of only spaces counts as
            // empty and leaves the button unselected.
            String nickName=nicknameEdit.getText().toString().trim();
            if(!TextUtils.isEmpty(nickName)){
                findViewById(R.id.tv_save).setSelected(true);
            }else{
                findViewById(R.id.tv_save).setSelected(false);
            }



        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_top_left://返回
                    finish();
                    break;
                case R.id.tv_save://保存
                    String nickname=nicknameEdit.getText().toString().trim();
                    // The selected state only changes the button's look and does not block clicks,
                    // so this check is what stops empty or all-space input from being sent.
                    if(TextUtils.isEmpty(nickname)){
                            showToast(R.string.please_input_nickname);
                        break;
                    }
                    presenter.updateNickname(nickname);

                    break;
            }
        }
    };


    @Override
    public Presenter getPresenter() {
        return  ensurePresenter();    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_nickname);
        super.onCreateContent(savedInstanceState);
        nicknameEdit=findViewById(R.id.et_nickname);
        // Reads the presenter field directly, so this relies on getPresenter or ensurePresenter
        // having run first.
        User user=presenter.getUser();
        if(!TextUtils.isEmpty(user.getNickname())){
            nicknameEdit.setText(user.getNickname());
            // Places the cursor after the prefilled nickname, for example at index 5 for a
            // five-character name.
            nicknameEdit.setSelection(user.getNickname().length());
        }
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.tv_save).setOnClickListener(clickListener);
        setTitle(R.string.edit_nickname);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        nicknameEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onSaveSuccess() {
        setResult();
    }

    /**
     * The only place the presenter is assigned; repeated calls return the same instance.
     */
    public NicknamePresenter ensurePresenter(){
        if (presenter == null) {
            presenter = new NicknamePresenter(this);
        }
        return presenter;
    }
}
