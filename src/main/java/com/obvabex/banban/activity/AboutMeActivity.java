/*
 * Shows the installed version and a privacy policy row, and checks for an update as soon as the
 * screen opens. The lazily created UpdatePresenter does the checking and reports back through
 * setRedPointVisible, which shows or hides the red dot. onCreateContent calls
 * presenter.checkUpdate through the field without creating the presenter, so the field must
 * already be set through getPresenter or obtainPresenter by then. Tapping the version row asks the
 * app controller to start its background service instead of calling checkUpdate again.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.app.util.ApkInstaller;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.AboutMeView;
import com.obvabex.banban.presenter.UpdatePresenter;

/**
 * @describe 关于页面
 */
public class AboutMeActivity extends SimpleCoreActivity implements AboutMeView {

    private TextView versionNameView;
    private View redPointView;
    private UpdatePresenter presenter;
    /**
     * Picks the action from the clicked view's id: the title back icon closes the screen, the
     * version row starts the controller's background service with true, and the privacy row opens
     * the relative agreement path through the function router.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.rl_version_name:// 检查版本更新
                    presenter.getAppController().startBackgroundService(true);
                    break;
                case R.id.rl_privacy_policy://隐私协议
                    presenter.getAppController().getFunctionRouter().openUrl("/m/users/agreement",true);
                    break;
            }
        }
    };

    @Override
    public Presenter getPresenter() {
        return obtainPresenter();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_me);

        // The layout is set before the base setup and the view lookups below, so those lookups
        // find the views of activity_about_me.
        super.onCreateContent(savedInstanceState);

        redPointView = findViewById(R.id.view_red_point);

        versionNameView = (TextView) findViewById(R.id.tv_version_name);
        // The label is "V" plus the installed version name, so a version name of 1.2.0 shows as
        // V1.2.0.
        versionNameView.setText("V" + ApkInstaller.getVersionName(this));

        // 进入页面立刻检查是否需要升级
        presenter.checkUpdate();
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.about_me);

        /**
         *
         * 隐私政策
         */
        findViewById(R.id.rl_privacy_policy).setOnClickListener(clickListener);

        findViewById(R.id.rl_version_name).setOnClickListener(clickListener);
    }

    @Override
    public void setRedPointVisible(boolean visible) {
        if (visible) {
            redPointView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space, so the row does not shift when the
            // dot appears or goes away.
            redPointView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates one UpdatePresenter on first call and returns that same instance afterwards, so
     * getPresenter and the field used in onCreateContent share it.
     */
    public UpdatePresenter obtainPresenter() {
        if (presenter == null) {
            presenter = new UpdatePresenter(this);
        }
        return presenter;
    }
}
