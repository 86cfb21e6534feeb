/*
 * Lets the user pick two photos, one holding an identity card and one portrait, and upload them
 * for a real-name check. Tapping either frame opens a single-image gallery picker. Its request
 * code (6 or 7) tells onActivityResult which preview and path field to fill, and each result
 * refreshes the submit button's selected state. Submitting checks both paths and hands them to the
 * presenter, which reports back through showIdCardResult. That result is kept in idCard so the
 * dialog's confirm listener reads the same auth value later.
 */
package com.obvabex.banban.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.app.activity.SimpleCoreActivity;
import com.app.model.protocol.bean.UploadIdCard;
import com.app.presenter.Presenter;
import com.app.util.LogTags;
import com.app.util.Logger;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.RealNameAuthenticationView;
import com.obvabex.banban.dialog.TipDialog;
import com.obvabex.banban.presenter.RealNameAuthenticationPresenter;

import java.util.List;

/**
 * 实名认证界面
 */
public class RealNameAuthenticationActivity extends SimpleCoreActivity implements RealNameAuthenticationView {
    private RealNameAuthenticationPresenter presenter;

    private ImageView holdIdentityImage;
    private ImageView avatarImage;

    /**
     * Local paths of the chosen photos. Each is null until a pick returns, and submitting stops
     * with a toast while either is empty.
     */
    private String holdIdentityPath;
    private String avatarPath;

    /**
     * The latest upload result. It is assigned in showIdCardResult before any dialog using
     * dialogListener is shown, so onConfirm reads the result that opened its dialog.
     */
    private UploadIdCard idCard;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_real_name_authentication);
        super.onCreateContent(savedInstanceState);

        holdIdentityImage = findViewById(R.id.iv_hold_identity_authentication);
        avatarImage = findViewById(R.id.iv_identity_authentication_avatar);

        // presenter is assigned only in getPresenter, so this call needs getPresenter to have run
        // already.
        presenter.load();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.real_name_authentication);
        setLeftPic(R.mipmap.icon_title_back, clickListener);

        findViewById(R.id.tv_commit_authentication).setOnClickListener(clickListener);
        findViewById(R.id.rl_hold_identity_authentication).setOnClickListener(clickListener);
        findViewById(R.id.rl_identity_authentication_avatar).setOnClickListener(clickListener);
    }

    /**
     * 打开图片选择控件
     * @param type 选择结果返回时的请求码
     */
    private void openPictureSelector(int type) {
        // Set up for exactly one still image (min and max select 1) with camera capture allowed,
        // and with cropping and compression off. The type value comes back as requestCode in
        // onActivityResult.
        com.luck.picture.lib.PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .isCamera(true)
                .imageFormat(".png")
                .isZoomAnim(true)
                .sizeMultiplier(.5f)
                .enableCrop(false)
                .compress(false)
                .hideBottomControls(true)
                .isGif(true)
                .minimumCompressSize(100)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(true)
                .showCropGrid(false)
                .forResult(type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 用户手持身份证认证
        if (requestCode == 6) {
            // The picker allows one image, so this loop runs at most once. If the list is empty,
            // the previous path and preview stay.
            List<LocalMedia> selectList = com.luck.picture.lib.PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectList) {
                holdIdentityImage.setImageURI(Uri.parse(media.getPath()));
                holdIdentityPath = media.getPath();
            }

            // 用户头像
        } else if (requestCode == 7) {
            List<LocalMedia> selectList = com.luck.picture.lib.PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectList) {
                avatarImage.setImageURI(Uri.parse(media.getPath()));
                avatarPath = media.getPath();
            }
        }

        // Runs for every request code, so the button state is refreshed from the two path fields
        // after any returned activity.
        updateCommitState();

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断两张照片是否都有真实值,更新点击提交按钮背景图
     */
    private void updateCommitState() {
        // The button is selected only when both paths are non-empty. For example, after picking
        // only the card photo it stays unselected.
        if (!TextUtils.isEmpty(holdIdentityPath) && !TextUtils.isEmpty(avatarPath)) {
            findViewById(R.id.tv_commit_authentication).setSelected(true);
        } else {
            findViewById(R.id.tv_commit_authentication).setSelected(false);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_commit_authentication: // 点击提交实名认证
                    // The card photo is checked before the portrait, so with neither chosen only
                    // the card message shows.
                    if (TextUtils.isEmpty(holdIdentityPath)) {
                        showToast(R.string.please_select_hold_identity_authentication_avatar);
                        return;
                    } else if (TextUtils.isEmpty(avatarPath)) {
                        showToast(R.string.please_select_identity_authentication_avatar);
                        return;
                    }

                    // The progress dialog and the upload start only when the tap is not a fast
                    // double click. Otherwise the tap does nothing.
                    if (!DoubleUtils.isFastDoubleClick()) {
                        showProgress(R.string.loading, true, true);
                        presenter.uploadIdCard(holdIdentityPath, avatarPath);
                    }
                    break;
                case R.id.rl_hold_identity_authentication: // 用户手持身份证图片认证
                    openPictureSelector(6);
                    break;
                case R.id.rl_identity_authentication_avatar: // 用户头像认证
                    openPictureSelector(7);
                    break;
                case R.id.view_top_left:
                    finish();
                    break;
            }
        }
    };

    private TipDialog.ConfirmListener dialogListener = new TipDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            // Only auth 0 or 1 logs success and finishes with a result. For auth 2 this listener
            // does nothing, which leaves the screen as it is.
            if (idCard.getAuth() == 0 || idCard.getAuth() == 1) {
                Logger.log(LogTags.TAG, "上传身份证成功");
                setResult();
            }
        }
    };

    @Override
    protected Presenter getPresenter() {
        // Created once and reused on later calls.
        if (null == presenter) {
            presenter = new RealNameAuthenticationPresenter(this);
        }

        return presenter;
    }

    @Override
    public void showIdCardResult(UploadIdCard idCard) {
        this.idCard = idCard;

        // Auth 0 and 1 use the got-it button text and auth 2 uses the recertify text. All three
        // show the result's description and share dialogListener. Any other auth value shows no
        // dialog.
        if (idCard.getAuth() == 0 || idCard.getAuth() == 1) {
            TipDialog dialog = new TipDialog(this, idCard.getDescription(), getString(R.string.got_it));
            dialog.setConfirmListener(dialogListener);
            dialog.show();
        } else if (idCard.getAuth() == 2) {
            TipDialog dialog = new TipDialog(this, idCard.getDescription(),getString(R.string.recertification));
            dialog.setConfirmListener(dialogListener);
            dialog.show();
        }
    }
}
