/*
 * Lets the user pick or record one short video, preview its first frame, play it, clear it and
 * submit its path for review. All clicks go through one shared listener. Picking opens the
 * PictureSelector gallery with request code 188. onActivityResult then stores the chosen media's
 * path in videoPath and switches the views into the "video chosen" state. videoPath is the shared
 * state: submit and play act only when it is non-empty, and delete and resetVideo set it back to
 * "". getPresenter lazily builds both the presenter and the frame loader that onActivityResult
 * uses.
 */
package com.obvabex.banban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureVideoPlayActivity;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.VideoAuthenticationView;
import com.obvabex.banban.presenter.VideoAuthenticationPresenter;

import java.util.List;

public class VideoAuthenticationActivity extends SimpleCoreActivity implements VideoAuthenticationView {

    private VideoAuthenticationPresenter presenter;
    /**
     * Used only to load the chosen video's first frame into firstFrameView; it is created in
     * getPresenter, not at declaration.
     */
    private CountdownTimer imageLoader;
    private ImageView firstFrameView;
    /**
     * Null before any pick and "" after a delete or reset; TextUtils.isEmpty treats both as empty.
     */
    private String videoPath;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_authentication);
        super.onCreateContent(savedInstanceState);
        firstFrameView = (ImageView) findViewById(R.id.iv_video_first_frame);
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.upload_video);
        findViewById(R.id.tv_commit_auditing).setOnClickListener(clickListener);
        findViewById(R.id.rl_upload_video).setOnClickListener(clickListener);
        findViewById(R.id.iv_delete).setOnClickListener(clickListener);
        findViewById(R.id.iv_play_video).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_commit_auditing:
                    // Keeps a null or empty path from reaching the presenter and shows a toast
                    // instead.
                    if (TextUtils.isEmpty(videoPath)) {
                        showToast(R.string.please_select_video);
                        return;
                    }
                    presenter.submitVideo(videoPath);
                    break;
                case R.id.rl_upload_video:
                    openVideoPicker();
                    break;
                case R.id.iv_delete:
                    // Returns the views to the "no video" state, the reverse of what
                    // onActivityResult sets, and empties videoPath so submit and play are blocked
                    // again.
                    findViewById(R.id.tv_upload_video).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_play_video).setVisibility(View.INVISIBLE);
                    findViewById(R.id.iv_delete).setVisibility(View.INVISIBLE);
                    findViewById(R.id.tv_commit_auditing).setSelected(false);
                    firstFrameView.setVisibility(View.INVISIBLE);
                    videoPath = "";
                    break;
                case R.id.iv_play_video:
                    if (!TextUtils.isEmpty(videoPath))
                        playVideo(videoPath);
                    break;
            }
        }
    };

    private void openVideoPicker() {
        // Opens a video-only gallery with exactly one selection, clips of 5 to 30 seconds and
        // camera recording capped at 30 seconds, with cropping and compression off. The request
        // code 188 must match the check in onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewVideo(true)
                .isCamera(true)
                .sizeMultiplier(0.5F)
                .enableCrop(false)
                .compress(false)
                .freeStyleCropEnabled(true)
                .videoMaxSecond(30)
                .videoMinSecond(5)
                .recordVideoSecond(30)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. Each returned item switches the views to the chosen
        // state and overwrites videoPath, so with maxSelectNum(1) the single picked clip is kept;
        // with several items the last one would be.
        if (requestCode == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectList) {
                findViewById(R.id.iv_delete).setVisibility(View.VISIBLE);
                firstFrameView.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_upload_video).setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_play_video).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_commit_auditing).setSelected(true);
                videoPath = media.getPath();
                // imageLoader is only assigned in getPresenter, so this relies on getPresenter
                // having run before a result arrives.
                imageLoader.loadVideoFrame(videoPath, firstFrameView);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void resetVideo() {
        videoPath = "";
        findViewById(R.id.tv_commit_auditing).setSelected(false);
        setResult();
    }

    private void playVideo(String videoPath) {
        // The path reaches PictureVideoPlayActivity under the "video_path" extra key.
        Bundle bundle = new Bundle();
        bundle.putString("video_path", videoPath);
        Intent intent = new Intent();
        intent.setClass(this, PictureVideoPlayActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected Presenter getPresenter() {
        if (presenter == null) {
            presenter = new VideoAuthenticationPresenter(this);
        }
        if (imageLoader == null) {
            imageLoader = new CountdownTimer(-1);
        }
        return presenter;
    }
}
