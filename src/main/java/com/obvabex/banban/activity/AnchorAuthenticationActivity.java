/*
 * Shows the presenter's user's progress through five steps (bound phone, complete profile, at
 * least four album photos, ID check, video check) and submits an anchor audit once all of them
 * pass. refreshAuthStatus fills every status label from the presenter's User, both at creation and
 * after the ID screen returns. Tapping a row opens the matching screen only while that step is
 * still open. Three of those screens use request codes that onActivityResult maps back to label
 * updates. Every handler reads authPresenter, which only getPresenter creates, so getPresenter
 * must run before the content is built.
 */
package com.obvabex.banban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.app.util.LogTags;
import com.app.util.Logger;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.AnchorAuthenticationView;
import com.obvabex.banban.dialog.TipDialog;
import com.obvabex.banban.presenter.AnchorAuthenticationPresenter;

public class AnchorAuthenticationActivity extends SimpleCoreActivity implements AnchorAuthenticationView {

    private AnchorAuthenticationPresenter authPresenter;
    private TextView bindPhoneStatus;
    private TextView perfectInfoStatus;
    private TextView albumNumberText;
    private TextView identityStatus;
    private TextView videoStatus;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The user is fetched on every click, so the checks below see whatever the presenter
            // holds now rather than a copy taken at creation.
            User user = authPresenter.getUser();
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;

                case R.id.tv_submit_audit:
                    // The checks run in row order and stop at the first failure, so only one toast
                    // shows. For example, a user with a phone and a complete profile but only 3
                    // photos sees the album message and never reaches the ID or video checks.
                    if (TextUtils.isEmpty(user.getAuthed_mobile())) {
                        showToast(R.string.please_bind_phone);
                        return;
                    }
                    if (!user.isIs_profile_complete()) {
                        showToast(R.string.please_perfect_information);
                        return;
                    }
                    if (user.getRealAlbumNumber() < 4) {
                        showToast(R.string.audit_success_album_min_four);
                        return;
                    }
                    // Both ID and video must equal exactly 1. Any other state blocks submission,
                    // including -1 and 2, which reopen their screens.
                    if (user.getIdcard_auth() != 1) {
                        showToast(R.string.please_complete_idcard);
                        return;
                    }
                    if (user.getVideo_auth() != 1) {
                        showToast(R.string.please_complete_video);
                        return;
                    }
                    authPresenter.submitAudit();
                    break;
                // A row whose step is already done ignores the tap.
                case R.id.rl_bind_phone:
                    if (TextUtils.isEmpty(user.getAuthed_mobile())) {
                        // onActivityResult matches request code 5 to mark the phone as bound.
                        goToForResult(BindPhoneActivity.class, 5);
                    }
                    break;
                case R.id.rl_perfect_information:
                    if (!user.isIs_profile_complete()) {
                        goTo(EditUserInfoActivity.class);
                    }
                    break;
                case R.id.rl_upload_album:
                    if (user.getRealAlbumNumber() < 4) {
                        goTo(MyAlbumActivity.class);
                    }
                    break;
                case R.id.rl_identity_authentication:
                    // Only states -1 and 2 reopen the ID screen. Any other value, such as 1,
                    // leaves the row inert; the video row below follows the same rule with code
                    // 12.
                    if (user.getIdcard_auth() == -1 || user.getIdcard_auth() == 2) {
                        goToForResult(RealNameAuthenticationActivity.class, 17);
                    }
                    break;
                case R.id.rl_video_authentication:
                    if (user.getVideo_auth() == -1 || user.getVideo_auth() == 2) {
                        goToForResult(VideoAuthenticationActivity.class, 12);
                    }
                    break;
            }
        }
    };

    @Override
    public void onSubmitAuditSuccess() {
    }

    private TipDialog.ConfirmListener dismissListener = new TipDialog.ConfirmListener() {

        @Override
        public void onConfirm() {
            finish();
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_anchor_authentication);
        super.onCreateContent(savedInstanceState);
        bindPhoneStatus = (TextView) findViewById(R.id.tv_bind_phone);
        perfectInfoStatus = (TextView) findViewById(R.id.tv_perfect_information);
        albumNumberText = (TextView) findViewById(R.id.tv_album_number);
        identityStatus = (TextView) findViewById(R.id.tv_identity_authentication);
        videoStatus = (TextView) findViewById(R.id.tv_video_authentication);
        findViewById(R.id.tv_submit_audit).setSelected(true);
        refreshAuthStatus();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.anchor_authentication);
        setLeftPic(R.mipmap.icon_title_back,itemClickListener);
        findViewById(R.id.tv_submit_audit).setOnClickListener(itemClickListener);
        findViewById(R.id.rl_bind_phone).setOnClickListener(itemClickListener);
        findViewById(R.id.rl_perfect_information).setOnClickListener(itemClickListener);
        findViewById(R.id.rl_upload_album).setOnClickListener(itemClickListener);
        findViewById(R.id.rl_identity_authentication).setOnClickListener(itemClickListener);
        findViewById(R.id.rl_video_authentication).setOnClickListener(itemClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK changes labels. Video and phone get a fixed label, while the ID result
        // rereads the whole user, which can also show the review dialog again.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12) {
                videoStatus.setText(R.string.in_review);
            } else if (requestCode == 5) {
                bindPhoneStatus.setText(R.string.already_bind);
            } else if (requestCode == 17) {
                Logger.log(LogTags.TAG,"111 上传身份证成功");
                refreshAuthStatus();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Recomputes every status label from the presenter's user. It only sets text, so calling it
     * again changes nothing else except the possible dialog at the end.
     */
    private void refreshAuthStatus() {
        User user = authPresenter.getUser();
        if (TextUtils.isEmpty(user.getAuthed_mobile())) {
            bindPhoneStatus.setText(R.string.un_bind);
        } else {
            bindPhoneStatus.setText(R.string.already_bind);
        }
        // Four photos is the same threshold the submit check and the album row use; the warning
        // icon hides once it is reached.
        if (user.getRealAlbumNumber() >= 4) {
            findViewById(R.id.iv_album_warning).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_album_warning).setVisibility(View.VISIBLE);
        }
        // With 3 photos and a maximum of 8, this builds "3/8" with the 3 in red.
        String html = "<font color ='red'>" + user.getRealAlbumNumber() + "</font>/" + user.getMax_album_num();
        albumNumberText.setText(Html.fromHtml(html));
        Logger.log(LogTags.TAG,"2222 上传身份证成功 状态:"+user.getIdcard_auth());
        // -1 gets a local "not complete" string. Any other state shows the text the user object
        // carries for it; video below works the same way.
        if (user.getIdcard_auth() == -1) {
            identityStatus.setText(R.string.un_complete);
        } else {
            identityStatus.setText(user.getIdcard_auth_text());
        }
        if (user.isIs_profile_complete()) {
            perfectInfoStatus.setText(R.string.already_complete);
        } else {
            perfectInfoStatus.setText(R.string.un_complete);
        }
        if (user.getVideo_auth() == -1) {
            videoStatus.setText(R.string.un_complete);
        } else {
            videoStatus.setText(user.getVideo_auth_text());
        }
        // An anchor state of 0 opens a dialog, and confirming it closes this screen through
        // dismissListener.
        if (user.getAnchor_auth() == 0) {
            TipDialog dialog = new TipDialog(this, getString(R.string.your_data_already_commit_auditing)
                    , getString(R.string.got_it));
            dialog.setConfirmListener(dismissListener);
            dialog.show();
        }
    }

    @Override
    protected Presenter getPresenter() {
        // Created lazily so that every call returns the same presenter, which each handler in the
        // class reads.
        if (authPresenter == null) {
            authPresenter = new AnchorAuthenticationPresenter(this);
        }
        return authPresenter;
    }
}
