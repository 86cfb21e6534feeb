/*
 * Shows the evaluation screen for a user after a chat. It fills a header with the user's avatar,
 * nickname, level and follow button, then shows the diamonds spent, the formatted chat duration
 * and a one-column list of comment options. getPresenter builds the EvaluatePresenter and the
 * CountdownTimer before onCreateContent asks the presenter to load with the string parameter. The
 * presenter answers through showEvaluate, onSubmitSuccess and hideFollowView. Picking an option
 * submits the adapter's selected ids at once, and a successful submit closes the screen.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.CommentOptionListP;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.CommentOptionAdapter;
import com.obvabex.banban.iview.EvaluateView;
import com.obvabex.banban.presenter.EvaluatePresenter;
import com.obvabex.banban.uils.TimeFormatter;
import com.obvabex.banban.uils.UiUtils;

public class UserEvaluateActivity extends SimpleCoreActivity implements EvaluateView {

    private EvaluatePresenter presenter;

    private ImageView avatarView;
    private ImageView followView;
    private TextView nicknameView;
    private TextView levelView;

    private TextView diamondsView;
    private TextView durationView;
    private RecyclerView recyclerView;

    private CommentOptionAdapter optionAdapter;

    /**
     * Created with -1 in getPresenter and used here only through displayImage for the avatar.
     */
    private CountdownTimer imageLoader;
    /**
     * Set only when showEvaluate receives a user. Until then it is null, and a follow click shows
     * a failure toast instead of calling the presenter.
     */
    private String userId;

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.iv_follow://关注用户
                    if(TextUtils.isEmpty(userId)){
                        showToast(R.string.get_user_info_fail);
                    }else {
                        presenter.follow(userId);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_evaluate);
        super.onCreateContent(savedInstanceState);
        findViewById(R.id.tv_back).setSelected(true);
        avatarView= (ImageView) findViewById(R.id.iv_avatar);
        followView= (ImageView) findViewById(R.id.iv_follow);
        nicknameView= (TextView) findViewById(R.id.tv_nickname);
        levelView= (TextView) findViewById(R.id.tv_level);
        diamondsView= (TextView) findViewById(R.id.tv_consume_diamonds);
        durationView= (TextView) findViewById(R.id.tv_chat_duration);
        recyclerView= (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 lays the options out as a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        // presenter is created only in getPresenter, so that must have run before this line; the
        // reply arrives in showEvaluate.
        presenter.load(getParamStr());
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.tv_back).setOnClickListener(clickListener);
        followView.setOnClickListener(clickListener);
    }

    private CommentOptionAdapter.OnOptionSelectedListener optionSelectListener=new CommentOptionAdapter.OnOptionSelectedListener() {
        @Override
        public void onOptionSelected(int option) {
            showProgress();
            presenter.submit("",optionAdapter.getSelectedIds(),0);
        }
    };

    @Override
    public void showEvaluate(CommentOptionListP result) {
        if(result.getUser()!=null){
            User user=result.getUser();
            userId=user.getId();
            if(!TextUtils.isEmpty(user.getAvatar_url())){
                imageLoader.displayImage(user.getAvatar_url(),avatarView);
            }
            nicknameView.setText(user.getNickname());
            // INVISIBLE keeps the button's space in the header, while hideFollowView uses GONE and
            // lets the layout close the gap.
            if(user.isFollowing()){
                followView.setVisibility(View.INVISIBLE);
            }else{
                followView.setVisibility(View.VISIBLE);
            }
            levelView.setText(user.getLevel()+"");
            UiUtils.setLevelBackground(levelView,user.getLevel());
        }
        diamondsView.setText(result.getAmount_diamond()+getString(R.string.diamonds));
        String duration= TimeFormatter.formatDuration(result.getDuration());
        durationView.setText(duration);
        // A new adapter is built on every result, so the listener is attached again each time; the
        // field stays null until the first result.
        optionAdapter=new CommentOptionAdapter(this,result.getComment_options());
        recyclerView.setAdapter(this.optionAdapter);
        optionAdapter.setOnOptionSelectedListener(optionSelectListener);
    }

    @Override
    public void onSubmitSuccess() {
        // Finishes 200 ms later, posted on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },200);
    }

    @Override
    public void hideFollowView() {
        followView.setVisibility(View.GONE);
    }

    @Override
    protected Presenter getPresenter() {
        // Both objects are created once and reused on later calls.
        if(presenter==null){
            presenter=new EvaluatePresenter(this);
        }
        if(imageLoader==null){
            imageLoader=new CountdownTimer(-1);
        }
        return presenter;
    }

}
