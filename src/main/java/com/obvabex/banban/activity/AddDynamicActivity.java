/*
 * Compose screen for posting text with either a video or a set of images. The media itself lives
 * in the presenter's media list, and MediaAdapter shows it in a four-column grid. The cell just
 * after the last item opens a sheet for video, camera or album. Picker and camera results return
 * to onActivityResult under request codes 14, 15 and 909. Each result is appended to the list and
 * sets the presenter's media type, then the grid and the release button colour are refreshed.
 * Release sends the trimmed text to presenter.release, and finishWithResult sets the result 200 ms
 * later.
 */
package com.obvabex.banban.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureVideoPlayActivity;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.MediaAdapter;
import com.obvabex.banban.dialog.CategoryDialog;
import com.obvabex.banban.iview.AddDynamicView;
import com.obvabex.banban.model.ActionItem;
import com.obvabex.banban.presenter.AddDynamicPresenter;
import com.obvabex.banban.uils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddDynamicActivity extends SimpleCoreActivity implements AddDynamicView {

    /**
     * Request code for the camera permission only; the camera activity itself uses 909.
     */
    private final int cameraRequestCode = 101;
    private RecyclerView recyclerView;
    private MediaAdapter mediaAdapter;
    private EditText contentInput;
    private AddDynamicPresenter presenter;
    /**
     * Absolute path of the file the camera writes to; onActivityResult case 909 reads it.
     */
    private String capturePath;
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                // Release does nothing when the trimmed text is empty and no media is chosen.
                // Rapid repeat taps are also dropped, so release is not sent twice.
                case R.id.view_top_right://发布
                    String content = contentInput.getText().toString().trim();
                    if (TextUtils.isEmpty(content) && presenter.getMediaList().size() == 0) {
                        return;
                    }
                    if (!DoubleUtils.isFastDoubleClick()) {
                        presenter.release(content);
                    }
                    break;
            }
        }
    };

    /**
     * Positions follow the order of the sheet built in onMediaItemClick: 0 video, 1 camera, 2
     * album. Position 3 (cancel) matches no branch.
     */
    private CategoryDialog.OnCategorySelectListener sheetItemListener = new CategoryDialog.OnCategorySelectListener() {
        @Override
        public void onCategorySelected(int position, ActionItem item) {
            if (position == 0) {
                // A video cannot be added once images are chosen; a toast says so instead.
                if (presenter.hasSelectedImage()) {
                    //已经选择过图片了
                    showToast(R.string.your_alread_select_image);
                } else {
                    openVideoSelector();
                }
            } else if (position == 1) {
                // The camera opens only after the permission is granted, through
                // onPermissionsGranted and openCamera.
                requestPermissions(cameraRequestCode, new String[]{
                                Manifest.permission.CAMERA},
                        R.string.rationale_camera);
            } else if (position == 2) {
                openImageSelector();
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_dynamic);
        super.onCreateContent(savedInstanceState);
        // The camera may return to a recreated screen, so the photo path comes back from the
        // saved state.
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capturePath");
        }
        TextView cityView = (TextView) findViewById(R.id.tv_city);
        // When the presenter's location has no city, a location_fail message is shown instead.
        String city = presenter.getLocation().getCity();
        if (TextUtils.isEmpty(city)) {
            cityView.setText(R.string.location_fail);
        } else {
            cityView.setText(city);
        }
        contentInput = (EditText) findViewById(R.id.et_content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        // Four columns, laid out vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(AddDynamicActivity.this, 4, LinearLayoutManager.VERTICAL, false));
        // The adapter gets the presenter; after the presenter's list changes, refreshMediaList
        // redraws the grid with notifyDataSetChanged.
        mediaAdapter = new MediaAdapter(this, presenter);
        recyclerView.setAdapter(mediaAdapter);
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.released_dynamic);
        setLeftPic(R.mipmap.icon_title_back, actionClickListener);
        setRightText(R.string.release, actionClickListener);
        // The release button starts in other_color; updateReleaseButton switches it to mainColor
        // once there is text or media.
        getBtnRight().setTextColor(getResources().getColor(R.color.other_color));
        contentInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onMediaItemClick(int position) {
        // Position equal to the list size is the add cell after the last item. With 3 items,
        // position 3 opens the sheet, while positions 0 to 2 open the item itself.
        if (position == presenter.getMediaList().size()) {
            List<ActionItem> sheetItemList = new ArrayList<>();
            sheetItemList.add(new ActionItem(getString(R.string.select_video), R.color.mainColor, R.mipmap.icon_select_video));
            sheetItemList.add(new ActionItem(getString(R.string.photograph)));
            sheetItemList.add(new ActionItem(getString(R.string.album)));
            sheetItemList.add(new ActionItem(getString(R.string.cancel)));
            CategoryDialog selectPhotoDialog = new CategoryDialog(this, sheetItemList);
            selectPhotoDialog.setOnCategorySelectListener(sheetItemListener);
            selectPhotoDialog.show();
        } else {
            //点击媒体列表
            if (presenter.isVideo()) {
                //视频播放
                Bundle bundle = new Bundle();
                // The chosen video's path goes to the player screen under "video_path".
                bundle.putString("video_path", presenter.getMedia(position).getPath());
                Intent startIntent = new Intent();
                startIntent.setClass(AddDynamicActivity.this, PictureVideoPlayActivity.class);
                startIntent.putExtras(bundle);
                startActivity(startIntent);
            } else {
                //查看大图
                PictureSelector.create(this).externalPicturePreview(position, presenter.getMediaList());
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Only the camera permission request is acted on here.
        if (requestCode == cameraRequestCode) {
            //打开相机
            openCamera();
        }
    }

    /**
     * 打开照相
     */
    public void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can take the photo, nothing happens and no file is created.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = PictureFileUtils.createCameraFile(this, 1, "", ".JPEG");
            // The path is kept in a field, and in the saved state, because onActivityResult builds
            // the new item from it.
            capturePath = photoFile.getAbsolutePath();

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, buildOutputUri(photoFile));
            // 909 is the request code matched by the camera branch of onActivityResult.
            startActivityForResult(cameraIntent, 909);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pending camera path, which onCreateContent restores if the screen is
        // recreated before the photo comes back.
        outState.putString("capturePath", capturePath);
    }

    /**
     * 根据不同版本，切换不同配置
     */
    private Uri buildOutputUri(File file) {
        String authority = getPackageName() + ".provider";
        // Above API 23, a content Uri from FileProvider with the package name plus ".provider" as
        // authority is given to the camera; on API 23 and below, a plain file Uri.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return FileProvider.getUriForFile(this, authority, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 打开视频选择
     */
    private void openVideoSelector() {
        //选择视频
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewVideo(true)
                .isCamera(false)
                .sizeMultiplier(0.5F)
                .enableCrop(false)
                .compress(false)
                .freeStyleCropEnabled(true)
                .videoMaxSecond(16)
                .videoMinSecond(3)
                .recordVideoSecond(30)
                .forResult(14);

    }

    /**
     * 打开照片列表选择
     */
    private void openImageSelector() {
        // The album may add only the slots still free: if getMaxCount returned 9 and 3 items are
        // chosen, up to 6 more can be picked.
        int maxSelectNum = presenter.getMaxCount() - presenter.getMediaList().size();
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .isCamera(false)
                .imageFormat(".png")
                .isZoomAnim(true)
                .sizeMultiplier(0.5F)
                .enableCrop(false)
                .compress(false)
                .hideBottomControls(true)
                .isGif(true)
                .minimumCompressSize(100)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(true)
                .showCropGrid(false)
                .forResult(15);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<LocalMedia> images;
        // Only RESULT_OK is handled; a cancelled picker or camera leaves the list and button
        // unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Video picker results are appended and the media type is set to 1.
                    case 14:
                        images = PictureSelector.obtainMultipleResult(data);
                        for (LocalMedia localMedia : images) {
                            presenter.getMediaList().add(localMedia);
                        }
                        presenter.setMediaType(1);
                        break;
                    // Album results are appended and the media type is set to 6, the same as a
                    // camera photo.
                    case 15:
                        images = PictureSelector.obtainMultipleResult(data);
                        for (LocalMedia localMedia : images) {
                            presenter.getMediaList().add(localMedia);
                        }
                        presenter.setMediaType(6);
                        break;
                    case 909://拍摄回调
                        File file = new File(capturePath);
                        // The media scan broadcast makes the new photo visible to other apps. The
                        // bitmap is decoded only to read its width and height and is recycled
                        // right after.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(capturePath);
                        Bitmap bitmap = BitmapUtils.decodeBitmap(capturePath);
                        localMedia.setWidth(bitmap.getWidth());
                        localMedia.setHeight(bitmap.getHeight());
                        bitmap.recycle();
                        presenter.getMediaList().add(localMedia);
                        presenter.setMediaType(6);
                        break;
                }
                // Runs after any successful result, so the grid and the release colour follow the
                // new list.
                refreshMediaList(presenter.getMediaList().isEmpty());

                updateReleaseButton();
                break;
        }
    }

    /**
     * The argument is not read; every call redraws the whole grid.
     */
    @Override
    public void refreshMediaList(boolean isClick) {
        mediaAdapter.notifyDataSetChanged();
    }

    @Override
    public void finishWithResult() {
        // setResult runs 200 ms after the presenter reports success, on a Handler created on the
        // calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult();
            }
        }, 200);
    }

    /**
     * Uses the same condition as the release guard: grey with no trimmed text and no media, main
     * colour otherwise.
     */
    private void updateReleaseButton() {
        if (TextUtils.isEmpty(contentInput.getText().toString().trim()) && presenter.getMediaList().size() == 0) {
            getBtnRight().setTextColor(getResources().getColor(R.color.other_color));
        } else {
            getBtnRight().setTextColor(getResources().getColor(R.color.mainColor));
        }
    }

    @Override
    public void onMediaCountChanged(int mediaCount) {

    }

    @Override
    protected Presenter getPresenter() {
        if (presenter == null) {
            presenter = new AddDynamicPresenter(this);
        }
        return presenter;
    }

    /**
     * Each edit recolours the release button, so it follows the typed text as well as the media
     * list.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateReleaseButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
}
