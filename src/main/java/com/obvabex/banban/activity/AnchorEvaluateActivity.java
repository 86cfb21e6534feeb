/*
 * Lets the user rate an anchor, showing that user's profile, the diamonds consumed, the chat
 * duration and a grid of selectable comment options. At creation the screen's parameter string is
 * sent to getCommentOptions. The showCommentOptions callback then fills the header and builds the
 * options adapter. Submitting needs that adapter, and following needs the target user id it sets.
 * A successful commit closes the screen after 200 ms.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.CommentOptionListP;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.CommentOptionAdapter;
import com.obvabex.banban.iview.AnchorEvaluateView;
import com.obvabex.banban.presenter.AnchorEvaluatePresenter;
import com.obvabex.banban.uils.TimeFormatter;
import com.obvabex.banban.uils.UiUtils;

/**
 * 主播评价
 */
public class AnchorEvaluateActivity extends SimpleCoreActivity implements AnchorEvaluateView{

    private AnchorEvaluatePresenter evaluatePresenter;
    private ImageView avatarView;
    private ImageView followView;
    private TextView nicknameView;
    private TextView levelView;
    private TextView diamondsView;
    private TextView durationView;
    /**
     * Used only to display the avatar; it is created together with the presenter in getPresenter.
     */
    private CountdownTimer imageLoader;
    private RatingBar ratingBar;
    private RecyclerView optionList;
    private CommentOptionAdapter optionAdapter;
    private EditText contentInput;
    private String targetUserId;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_commit:
                    // The rating is read as a double and cast to int when sent, so 3.5 stars is
                    // submitted as 3. A score of zero is rejected first.
                    double score = ratingBar.getRating();
                    if (score <= 0) {
                        showToast(R.string.score_value_not_zero);
                        return;
                    }
                    String content = contentInput.getText().toString().trim();
                    // The adapter exists only after showCommentOptions has run. A tap before the
                    // options arrive passes validation but sends nothing and shows no progress.
                    if (optionAdapter != null) {
                        showProgress();
                        evaluatePresenter.commitEvaluate(content, optionAdapter.getSelectedIds()
                                , (int)score);
                    }
                    break;
                case R.id.iv_follow:
                    // targetUserId is set only from the result's user, so following is refused
                    // until that result arrives.
                    if (TextUtils.isEmpty(targetUserId)) {
                        showToast(R.string.get_user_info_fail);
                        return;
                    }
                    evaluatePresenter.follow(targetUserId);
                    break;
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_anchor_evaluate);
        super.onCreateContent(savedInstanceState);
        findViewById(R.id.tv_commit).setSelected(true);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        followView = (ImageView) findViewById(R.id.iv_follow);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        levelView = (TextView) findViewById(R.id.tv_level);
        diamondsView = (TextView) findViewById(R.id.tv_consume_diamonds);
        durationView = (TextView) findViewById(R.id.tv_chat_duration);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        optionList = (RecyclerView) findViewById(R.id.recyclerview);
        // Options are laid out two per row, with item animations turned off.
        optionList.setItemAnimator(null);
        optionList.setHasFixedSize(true);
        optionList.setLayoutManager(new GridLayoutManager(getActivity(),2));
        contentInput = (EditText) findViewById(R.id.et_content);
        String param = getParamStr();
        // Relies on evaluatePresenter having already been created by getPresenter.
        evaluatePresenter.getCommentOptions(param);
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.tv_commit).setOnClickListener(clickListener);
        followView.setOnClickListener(clickListener);
    }

    @Override
    public void showCommentOptions(CommentOptionListP result) {
        // When the result carries no user, the header is left untouched, but the diamonds,
        // duration and options below still update.
        if (result.getUser() != null) {
            User user = result.getUser();
            targetUserId = user.getId();
            imageLoader.displayImage(user.getAvatar_url(),avatarView,UiUtils.getDefaultAvatar(user.getSex()));
            nicknameView.setText(user.getNickname());
            // INVISIBLE keeps the button's space for a user who is already followed, while
            // onFollowSuccess uses GONE.
            if (user.isFollowing()) {
                followView.setVisibility(View.INVISIBLE);
            } else {
                followView.setVisibility(View.VISIBLE);
            }
            levelView.setText(""+user.getLevel());
            levelView.setSelected(true);
            UiUtils.setLevelBackground(levelView,user.getLevel());
        }
        diamondsView.setText(result.getAmount_diamond() + getString(R.string.diamonds));   // 消耗钻石
        String duration = TimeFormatter.formatDuration(result.getDuration());
        durationView.setText(duration);
        // A new adapter replaces any earlier one, so selected options reset if results arrive
        // again.
        optionAdapter = new CommentOptionAdapter(this, result.getComment_options());
        optionList.setAdapter(optionAdapter);
    }

    @Override
    public void onCommitSuccess() {
        // The Handler binds to the calling thread's looper, and finish() runs 200 ms later rather
        // than at once.
        new Handler().postDelayed(new Runnable() {      // 延迟关闭页面
            @Override
            public void run() {
                finish();
            }
        },200);
    }

    @Override
    public void onFollowSuccess() {
        followView.setVisibility(View.GONE);
    }

    @Override
    protected Presenter getPresenter() {
        if (evaluatePresenter == null) {
            evaluatePresenter = new AnchorEvaluatePresenter(this);
        }
        if (imageLoader == null) {
            // The avatar loader is made alongside the presenter, so any path that created the
            // presenter also has it.
            imageLoader = new CountdownTimer(-1);
        }
        return evaluatePresenter;
    }
}
