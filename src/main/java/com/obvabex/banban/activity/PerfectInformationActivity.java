/*
 * Collects a user's profile details (nickname, age, city, sex and avatar) for a User passed in as
 * the screen parameter, and saves them through UserInfoEditPresenter. Every edit goes straight
 * into the presenter's User: the sex radio group, the address and age pickers and the image picker
 * result each set fields on presenter.getUser(). The finish button then adds the trimmed nickname
 * and calls saveUserInfo. The presenter calls back into showAddressPicker and showAgePicker once
 * it has loaded their options. If location permission is missing, a dialog points the user to
 * system settings, and both back and goToMain open MainActivity as a fresh task.
 */
package com.obvabex.banban.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.picker.SinglePicker;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.app.util.ApkInstaller;
import com.app.util.Logger;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.PerfectInformationView;
import com.obvabex.banban.dialog.RequestPermissionDialog;
import com.obvabex.banban.presenter.UserInfoEditPresenter;
import com.obvabex.banban.uils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PerfectInformationActivity extends SimpleCoreActivity implements PerfectInformationView {
    private EditText nicknameEdit;
    private TextView ageText;
    private TextView cityText;
    private ImageView avatarImage;
    private RadioGroup sexGroup;
    private RadioButton maleButton;
    private RadioButton womanButton;
    private UserInfoEditPresenter presenter;
    private CountdownTimer avatarLoader;
    /**
     * Only fine location is checked, and the same array is passed to hasPermissions and to
     * requestPermissions with request code 200.
     */
    private String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    private RequestPermissionDialog permissionDialog;
    //define control if setting button is clicked, next button will be request permission
    private boolean settingsPending = true;
    /**
     * Each confirm switches between two actions. With settingsPending true, as it starts, confirm
     * clears it and opens the app's system settings. The next confirm sets it back to true and, on
     * API 23 or later, asks for location at runtime with code 200. Confirms therefore run
     * settings, request, settings, request, and so on.
     */
    private RequestPermissionDialog.PermissionDialogListener permissionListener = new RequestPermissionDialog.PermissionDialogListener() {
        @Override
        public void onConfirm() {
            if (settingsPending) {
                settingsPending = false;
                ApkInstaller.openAppSettings(PerfectInformationActivity.this);
                return;
            } else {
                settingsPending = true;
            }
            // Activity.requestPermissions exists only from API 23 (M), which is why the version is
            // checked; below that nothing is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(locationPermissions, 200);
            }
        }

        @Override
        public void onCancel() {
            // Cancel only dismisses the dialog and leaves settingsPending unchanged, so the next
            // confirm follows the flag as it stands.
            permissionDialog.cancel();
        }
    };


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout is set before super.onCreateContent. The presenter and avatarLoader used
        // below are built lazily in getPresenter, not in this method.
        setContentView(R.layout.activity_perfect_information);
        super.onCreateContent(savedInstanceState);
        // The User to edit arrives as the screen parameter; without it there is nothing to fill
        // in, so the screen closes at once.
        User user = (User) getParam();
        if (user == null) {
            finish();
            return;
        }
        presenter.setUser(user);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        nicknameEdit.setText(user.getNickname());
        ageText = (TextView) findViewById(R.id.tv_age);
        ageText.setText(user.getAge());
        cityText = (TextView) findViewById(R.id.tv_city);
        cityText.setText(user.getCity_name());
        sexGroup = (RadioGroup) this.findViewById(R.id.rg_sex);
        maleButton = (RadioButton) findViewById(R.id.rb_male);
        womanButton = (RadioButton) findViewById(R.id.rb_woman);
        Logger.log("ansen", "rgSex:" + sexGroup);
        // Sex code 1 shows the male button, and any other value, 0 included, shows the female one.
        // updateSexSelection is called directly because sexCheckListener is attached only in
        // addViewAction, so check alone would neither restyle the buttons nor write the sex back.
        if (user.getSex() == 1) {
            sexGroup.check(R.id.rb_male);
            updateSexSelection(R.id.rb_male);
        } else {
            sexGroup.check(R.id.rb_woman);
            updateSexSelection(R.id.rb_woman);
        }

        avatarImage = (ImageView) findViewById(R.id.iv_upload_avatar);
        // An empty avatar URL skips loading and leaves the ImageView as the layout defines it.
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            avatarLoader.displayImage(user.getAvatar_url(), avatarImage);
        }
        // Marks the finish button selected so its selected-state look shows from the start.
        findViewById(R.id.tv_finish).setSelected(true);
        //check app has or no has location permission
        if (!EasyPermissions.hasPermissions(this, locationPermissions)) {
            permissionDialog = new RequestPermissionDialog(this);
            permissionDialog.setContent(getString(R.string.please_setting_go_open_location_permission));
            permissionDialog.setListener(permissionListener);
            permissionDialog.show();
        }

    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.perfect_information);
        Logger.log("ansen", "addViewAction:" + sexGroup);
        sexGroup.setOnCheckedChangeListener(sexCheckListener);
        findViewById(R.id.rl_city).setOnClickListener(clickListener);
        findViewById(R.id.rl_age).setOnClickListener(clickListener);
        findViewById(R.id.tv_finish).setOnClickListener(clickListener);
        avatarImage.setOnClickListener(clickListener);
    }

    /**
     * Both buttons are first reset to the normal colour and icon, and then only the checked one is
     * highlighted, so switching from male to female never leaves both highlighted. The method also
     * stores the sex on the presenter's User, 1 for male and 0 for female; any other id only
     * resets both buttons.
     */
    private void updateSexSelection(int checkId) {
        maleButton.setTextColor(getResources().getColor(R.color.other_color));
        womanButton.setTextColor(getResources().getColor(R.color.other_color));
        UiUtils.setDrawableLeft(maleButton, R.mipmap.icon_normal);
        UiUtils.setDrawableLeft(womanButton, R.mipmap.icon_normal);
        if (checkId == R.id.rb_male) {
            presenter.getUser().setSex(1);
            UiUtils.setDrawableLeft(maleButton, R.mipmap.icon_sex_select_male);
            maleButton.setTextColor(getResources().getColor(R.color.male_select_color));
        } else if (checkId == R.id.rb_woman) {
            presenter.getUser().setSex(0);
            UiUtils.setDrawableLeft(womanButton, R.mipmap.icon_select);
            womanButton.setTextColor(getResources().getColor(R.color.tag_three_color));
        }
    }

    private RadioGroup.OnCheckedChangeListener sexCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
            updateSexSelection(checkId);
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Progress is shown before loadProvinces; the provinces come back through
                // showAddressPicker.
                case R.id.rl_city:
                    showProgress();
                    presenter.loadProvinces();
                    break;
                case R.id.rl_age:
                    // Age options are requested under the key "age" and arrive in showAgePicker.
                    presenter.loadUserOptions("age");
                    break;
                case R.id.tv_finish://完成完善资料
                    // The trimmed nickname must not be empty: "  " trims to "" and is refused with
                    // a toast before anything is saved. Age, city, sex and avatar were already
                    // written into the User by their own handlers.
                    String nickname = nicknameEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(nickname)) {
                        showToast(R.string.nickname_not_null);
                        return;
                    }
                    presenter.getUser().setNickname(nickname);
                    showProgress();
                    presenter.saveUserInfo();
                    break;
                case R.id.iv_upload_avatar:
                    // Opens the gallery for exactly one image, with no camera, free-style
                    // cropping, a circular dimmed layer and no compression. The result comes back
                    // to onActivityResult under request code 188.
                    PictureSelector.create(PerfectInformationActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .maxSelectNum(1)
                            .minSelectNum(1)
                            .imageSpanCount(4)
                            .selectionMode(1)
                            .previewImage(true)
                            .isCamera(false)
                            .imageFormat(".png")
                            .isZoomAnim(true)
                            .sizeMultiplier(0.5f)
                            .enableCrop(true)
                            .compress(false)
                            .hideBottomControls(true)
                            .isGif(true)
                            .minimumCompressSize(100)
                            .freeStyleCropEnabled(true)
                            .circleDimmedLayer(true)
                            .showCropFrame(true)
                            .showCropGrid(false)
                            .forResult(188);
                    break;

            }
        }
    };


    /**
     * Writes the picked province and city ids and names into the User and shows the city name. The
     * county argument goes unused because the picker hides that column.
     */
    private AddressPicker.OnAddressPickListener addressPickListener = new AddressPicker.OnAddressPickListener() {
        @Override
        public void onAddressPicked(Province province, City city, County county) {
            Logger.log("ansen", "province:" + province.toString());
            Logger.log("ansen", "city:" + city.toString());
            presenter.getUser().setProvince_id(province.getId());
            presenter.getUser().setProvince_name(province.getName());
            presenter.getUser().setCity_id(city.getId());
            presenter.getUser().setCity_name(city.getName());
            cityText.setText(city.getName());
        }
    };
    SinglePicker.OnItemPickListener<String> itemPickListener = new SinglePicker.OnItemPickListener<String>() {
        @Override
        public void onItemPicked(int index, String item) {
            // Age is taken from the list position, not from the label: index 0 stores "18" and
            // index 3 stores "21", so positions map to consecutive ages starting at 18.
            presenter.getUser().setAge("" + (index + 18));
            ageText.setText(item);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 188:
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // With maxSelectNum 1 the list holds one item. Each entry shows its local path in
                // avatarImage and stores that path as avatar_url, so if there were several, the
                // last would win.
                for (LocalMedia media : selectList) {
                    avatarLoader.displayImage(media.getPath(), avatarImage);
                    presenter.getUser().setAvatar_url(media.getPath());
                    Logger.log("ansen", "图片原始路径:" + media.getPath());
                }
                break;
        }
        // The superclass handler runs for every request code, 188 included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Presenter getPresenter() {
        // Creates the presenter and the image loader once each, with the loader built from the
        // icon_upload_avatar resource; onCreateContent dereferences both.
        if (presenter == null) {
            presenter = new UserInfoEditPresenter(this);
        }
        if (avatarLoader == null) {
            avatarLoader = new CountdownTimer(R.mipmap.icon_upload_avatar);
        }
        return presenter;
    }

    @Override
    public void goToMain() {
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so MainActivity
        // becomes the root and back cannot return to this form.
        goTo(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    @Override
    public void showAddressPicker(List<Province> provinces) {
        AddressPicker picker = new AddressPicker(PerfectInformationActivity.this, provinces);
        picker.setHideCounty(true);
        // With the county column hidden, the province and city columns split the width 1:2.
        picker.setColumnWeight(1 / 3f, 2 / 3f);
        if (presenter.getUser() != null) {
            User user = presenter.getUser();
            // The User's current province and city are preselected only when both names are
            // non-empty, and the county is passed as empty.
            if (!TextUtils.isEmpty(user.getProvince_name()) && !TextUtils.isEmpty(user.getCity_name())) {
                picker.setSelectedItem(presenter.getUser().getProvince_name(), presenter.getUser().getCity_name(), "");
            }

        }
        picker.setOnAddressPickListener(addressPickListener);
        picker.show();
    }

    @Override
    public void showAgePicker(List<String> options) {
        // A null or empty list shows nothing. Each option gets the 岁 suffix for display only, so
        // "20" becomes "20岁", and index 1, the second entry, starts selected.
        if (options != null && options.size() > 0) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < options.size(); i++) {
                list.add(options.get(i) + "岁");
            }
            SinglePicker<String> picker = new SinglePicker(PerfectInformationActivity.this, list);
            picker.setSelectedIndex(1);
            picker.setOnItemPickListener(itemPickListener);
            picker.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.log("ansen", "onRequestPermissionsResult requestCode:" + requestCode);
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it opens main through goToMain.
        goToMain();
    }
}
