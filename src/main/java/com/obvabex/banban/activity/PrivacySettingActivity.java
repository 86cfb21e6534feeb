/*
 * Shows three privacy switches (hide gifts, hide from the ranking list, no video dialogs), seeded
 * from the current user, and forwards every toggle to PrivacySettingsPresenter. For users with sex
 * 1 the video row and its divider are removed. For everyone else the gift and rank labels are
 * reworded to received gifts and the charm list.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.kyleduo.switchbutton.SwitchButton;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.PrivacySettingView;
import com.obvabex.banban.presenter.PrivacySettingsPresenter;

/**
 * description ：隐私设置
 */
public class PrivacySettingActivity extends SimpleCoreActivity implements PrivacySettingView {
    private SwitchButton hideGiftSwitch;
    private SwitchButton hideRankSwitch;
    private SwitchButton hideVideoSwitch;
    private TextView hideGiftText;
    private TextView hideRankText;
    private PrivacySettingsPresenter presenter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_privacy_setting);
        super.onCreateContent(savedInstanceState);
        hideGiftText = (TextView) findViewById(R.id.tv_hide_already_send_gift);
        hideRankText = (TextView) findViewById(R.id.tv_no_show_rich_list);
        hideGiftSwitch = (SwitchButton) findViewById(R.id.sb_hide_already_send_gift);
        hideRankSwitch = (SwitchButton) findViewById(R.id.sb_no_show_rich_list);
        hideVideoSwitch = (SwitchButton) findViewById(R.id.sb_no_show_video);
        // Listeners are attached only in addViewAction, so as long as that runs afterwards, these
        // setChecked calls send no updates to the presenter.
        hideGiftSwitch.setChecked(presenter.getCurrentUser().isHidden_gift());
        hideRankSwitch.setChecked(presenter.getCurrentUser().isHidden_rank());
        hideVideoSwitch.setChecked(presenter.getCurrentUser().isHidden_dialog_video());
        // Sex 1 hides the video switch row and its divider line; any other value keeps them and
        // swaps the two labels.
        if (presenter.getCurrentUser().getSex() == 1) {
            //男性
            findViewById(R.id.rl_view_line).setVisibility(View.GONE);
            findViewById(R.id.rl_no_show_video).setVisibility(View.GONE);
        } else {
            hideGiftText.setText(R.string.hide_already_receive_gift);
            hideRankText.setText(R.string.no_show_charm_list);
        }
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, backClickListener);
        setTitle(R.string.privacy_setting);
        hideGiftSwitch.setOnCheckedChangeListener(giftCheckListener);
        hideRankSwitch.setOnCheckedChangeListener(rankCheckListener);
        hideVideoSwitch.setOnCheckedChangeListener(videoCheckListener);
    }

    /**
     * Each listener passes the new checked state straight to its own presenter setter; any saving
     * happens there.
     */
    private CompoundButton.OnCheckedChangeListener videoCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            presenter.setHiddenDialogVideo(isChecked);
        }
    };
    private CompoundButton.OnCheckedChangeListener giftCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            presenter.setHiddenGift(isChecked);
        }
    };
    private CompoundButton.OnCheckedChangeListener rankCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            presenter.setHiddenRank(isChecked);
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the back icon set by setLeftPic carries this listener, and it closes the
            // screen.
            switch (view.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected Presenter getPresenter() {
        if (presenter == null) {
            presenter = new PrivacySettingsPresenter(this);
        }
        return presenter;
    }
}
