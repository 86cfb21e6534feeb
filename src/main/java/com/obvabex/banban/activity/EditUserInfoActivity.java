/*
 * Lets the user edit profile fields and save them through a ProfilePresenter. Current values are
 * read from presenter.getUser() and painted by showUserInfo. Every change made here goes into
 * presenter.getEditUser(): picker choices, the address and the cropped avatar path. That copy is
 * sent only when Save calls saveProfile. Nickname, monologue and tag edits happen in child
 * activities launched with request codes 1, 2 and 3, and onActivityResult redraws from getUser()
 * when they return. Option lists and provinces are fetched by the presenter, which answers through
 * showPicker and showAddressPicker, and onSaveSuccess ends the flow.
 */
package com.obvabex.banban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.picker.SinglePicker;

import com.app.activity.CameraActivity;
import com.app.controller.DataCallback;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.app.util.ApkInstaller;
import com.app.util.Logger;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.ProfileView;
import com.obvabex.banban.presenter.ProfilePresenter;
import com.obvabex.banban.uils.DateUtils;
import com.obvabex.banban.uils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class EditUserInfoActivity extends CameraActivity implements ProfileView {
    private ProfilePresenter presenter;
    /**
     * Used here only for displayImage calls into avatarView; it is created lazily together with
     * the presenter in getPresenter.
     */
    private CountdownTimer imageLoader;

    private ImageView avatarView;
    private TextView reviewStatusText;
    private TextView nicknameText;
    private TextView ageText;
    private TextView cityText;
    private TextView heightText;
    private TextView emotionText;
    private TextView occupationText;
    private TextView monologueText;

    private LinearLayout tagLayout;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout is set before super.onCreateContent, and the lookups and showUserInfo run
        // after it; showUserInfo needs presenter and imageLoader to be non-null, and getPresenter
        // creates both on its first call.
        setContentView(R.layout.activity_edit_user_info);
        super.onCreateContent(savedInstanceState);
        avatarView = findViewById(R.id.iv_avatar);
        reviewStatusText = findViewById(R.id.tv_user_data_in_review);
        nicknameText = findViewById(R.id.tv_nickname);
        ageText = findViewById(R.id.tv_age);
        cityText = findViewById(R.id.tv_city);
        heightText = findViewById(R.id.tv_height);
        emotionText = findViewById(R.id.tv_emotion);
        occupationText = findViewById(R.id.tv_occupation);
        monologueText = findViewById(R.id.tv_monologue);
        tagLayout = findViewById(R.id.ll_tag);

        // Marking the Save label selected only changes how it is drawn; its click handler is
        // attached in addViewAction.
        findViewById(R.id.tv_save).setSelected(true);
        showUserInfo();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.edit_data);
        // Every clickable row shares clickListener, which dispatches on the view id; the back icon
        // arrives as view_top_left.
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        findViewById(R.id.tv_save).setOnClickListener(clickListener);
        findViewById(R.id.rl_nickname).setOnClickListener(clickListener);
        findViewById(R.id.rl_monologue).setOnClickListener(clickListener);
        findViewById(R.id.rl_height).setOnClickListener(clickListener);
        findViewById(R.id.rl_emotion).setOnClickListener(clickListener);
        findViewById(R.id.rl_occupation).setOnClickListener(clickListener);
        findViewById(R.id.rl_age).setOnClickListener(clickListener);
        findViewById(R.id.rl_city).setOnClickListener(clickListener);
        findViewById(R.id.rl_tag).setOnClickListener(clickListener);
        findViewById(R.id.rl_avatar).setOnClickListener(clickListener);
    }

    /**
     * Opens a single-image gallery picker with cropping and no camera entry; request code 188 must
     * match the branch in onActivityResult that reads the result.
     */
    private void openPictureSelector() {
        //参考PictureSelector
        PictureSelector.create(this)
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
                .showCropGrid(true)
                .forResult(188);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_save:
                    // Sends the accumulated getEditUser() changes; the screen reacts only when the
                    // presenter calls onSaveSuccess.
                    presenter.saveProfile();
                    break;
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.rl_nickname:
                    goToForResult(EditNicknameActivity.class,1);
                    break;
                case R.id.rl_monologue:
                    goToForResult(EditMonologueActivity.class,2);
                    break;
                case R.id.rl_height:
                    // Each option row passes a key that comes back to showPicker, which picks the
                    // dialog by that same string, so the keys here and there must stay equal.
                    presenter.loadUserOptions("height");
                    break;
                case R.id.rl_age:
                    presenter.loadUserOptions("age");
                    break;
                case R.id.rl_emotion:
                    presenter.loadUserOptions("marriage");
                    break;
                case R.id.rl_occupation:
                    presenter.loadUserOptions("occupation");
                    break;
                case R.id.rl_city:
                    // The progress indicator is shown only for the province load.
                    showProgress();
                    presenter.loadProvinces();
                    break;
                case R.id.rl_avatar:
                    openPictureSelector();
                    break;
                case R.id.rl_tag:
                    goToForResult(SelectTagActivity.class,3);
                    break;
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Nickname (1) and monologue (2) refresh only on RESULT_OK, while tag edits (3) and image
        // selection (188) are handled whatever the result code is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //编辑昵称
            showUserInfo();
        }else if (requestCode == 2 && resultCode == RESULT_OK) {
            //编辑独白
           showUserInfo();
        }else if (requestCode == 188) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // maxSelectNum(1) normally yields one entry; if more arrive, each overwrites the
            // avatar and the last path wins.
            for (LocalMedia media : selectList) {
                String imagePath = media.getPath();
                // The cut path wins over the original path whenever it is non-empty.
                if (!TextUtils.isEmpty(media.getCutPath())) {
                    imagePath = media.getCutPath();
                }

                imageLoader.displayImage(imagePath,avatarView);
                // Only the local file path is stored on the edit copy; nothing leaves the screen
                // until saveProfile.
                presenter.getEditUser().setAvatar_url(imagePath);
                Logger.log("appdev","图片路径:"+imagePath);
            }
        }else if (requestCode == 3) {
            //标签名片修改
           showUserInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * Repaints every field from presenter.getUser(), not from the edit copy, so values chosen in
     * pickers are shown by their own listeners instead.
     */
    private void showUserInfo(){
        User user = presenter.getUser();
        Logger.log("appdev","getAvatar_url:"+user.getAvatar_url());
        // The third argument is a default avatar chosen from the user's sex.
        imageLoader.displayImage(user.getAvatar_url(),
                avatarView,
                UiUtils.getDefaultAvatar(user.getSex()));

        nicknameText.setText(user.getNickname());
        // The age is suffixed with the year string, the same suffix showAgePicker puts on its
        // labels.
        ageText.setText(user.getAge()+getString(R.string.year));
        cityText.setText(user.getCity_name());

        // Height, marriage and occupation are written only when non-empty, so an empty value
        // leaves whatever the layout already shows.
        if(!TextUtils.isEmpty(user.getHeight())) heightText.setText(user.getHeight());
        if(!TextUtils.isEmpty(user.getMarriage())) emotionText.setText(user.getMarriage());
        if(!TextUtils.isEmpty(user.getOccupation())) occupationText.setText(user.getOccupation());

        monologueText.setText(user.getMonologue());
        List<String> tags = user.getPersonalTagList();
        // Old tag views are cleared only when the new list has items; a null or empty list leaves
        // the previously drawn tags in place.
        if(tags != null && tags.size() > 0) {
            //遍历添加的标签
            tagLayout.removeAllViews();
            for (int i=0; i<tags.size(); i++) {
                String name = tags.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.item_tag, null);
                // Background and text colour are both chosen by the position i, so a tag's style
                // depends on its order in the list.
                view.setBackgroundResource(UiUtils.getTagDrawable(i));
                TextView nameView = view.findViewById(R.id.tv_tag);
                nameView.setText(name);
                nameView.setTextColor(getResources().getColor(DateUtils.getTagTextColor(i)));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Each tag gets a 5 dp left gap, converted to pixels.
                lp.leftMargin = ApkInstaller.dpToPx(5F);
                tagLayout.addView(view, lp);
            }
        }
    }

    /**
     * Copies the incoming list into a new ArrayList element by element before handing it to the
     * picker, and preselects the first entry.
     */
    private void showHeightPicker(List<String> strings) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < strings.size(); i++) {
            list.add(strings.get(i));
        }

        SinglePicker<String> picker = new SinglePicker<>(this, list);
        picker.setSelectedIndex(0);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                heightText.setText(item);
                // The picked text is stored unchanged as the edit copy's height.
                presenter.getEditUser().setHeight(item);
            }
        });
        picker.show();
    }

    private void showMarriagePicker(List<String> list) {
        SinglePicker<String> picker = new SinglePicker<>(this, list);
        picker.setSelectedIndex(0);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                emotionText.setText(item);
                presenter.getEditUser().setMarriage(item);
            }
        });
        picker.show();
    }

    /**
     * The labels are the incoming values with the year string appended, so the listener cannot
     * store the picked item directly.
     */
    private void showAgePicker(List<String> strings) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < strings.size(); i++) {
            list.add(strings.get(i)+getString(R.string.year));
        }
        SinglePicker<String> picker = new SinglePicker<String>(this,list);
        picker.setSelectedIndex(0);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                ageText.setText(item);
                // The stored age is derived from the index, not the label: index 0 stores "18" and
                // index 7 stores "25". Label and value agree only if the list starts at 18 and
                // rises by one per entry.
                presenter.getEditUser().setAge((index+18)+"");
            }
        });
        picker.show();
    }

    private void showOccupationPicker(List<String> list) {
        SinglePicker<String> picker = new SinglePicker<>(this, list);
        picker.setSelectedIndex(0);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                occupationText.setText(item);
                presenter.getEditUser().setOccupation(item);
            }
        });
        picker.show();
    }

    @Override
    public void showAddressPicker(List<Province> list) {
        // Shows only the province and city columns, in a 1:2 width ratio. A previous choice is
        // preselected only when the edit copy already has a province name, and the county passed
        // is empty because that column is hidden.
        AddressPicker picker = new AddressPicker(this, list);
        picker.setHideCounty(true);
        picker.setColumnWeight(0.33333334F, 0.6666667F);
        if(!TextUtils.isEmpty(presenter.getEditUser().getProvince_name()))
            picker.setSelectedItem(presenter.getEditUser().getProvince_name(), presenter.getEditUser().getCity_name(), "");
        picker.setOnAddressPickListener(addressPickListener);
        picker.show();
    }

    /**
     * Given a non-empty file path, shows it in avatarView and stores it as the edit copy's avatar,
     * as the 188 branch of onActivityResult does.
     */
    private DataCallback<String> avatarCallback = new DataCallback<String>() {
        @Override
        public void dataCallback(String filePath) {
            if(!TextUtils.isEmpty(filePath)) {
                imageLoader.displayImage(filePath, avatarView);
                presenter.getEditUser().setAvatar_url(filePath);
                Logger.log("appdev","图片原始路径:"+filePath);
            }
        }
    };

    /**
     * Writes both the names and the ids of the province and city to the edit copy and shows the
     * city name; the county argument is not read.
     */
    private AddressPicker.OnAddressPickListener addressPickListener = new AddressPicker.OnAddressPickListener() {
        @Override
        public void onAddressPicked(Province province, City city, County county) {
            Logger.log("appdev","province:"+province.toString()+"");
            Logger.log("appdev","city:"+city.toString()+"");
            presenter.getEditUser().setProvince_name(province.getName());
            presenter.getEditUser().setCity_name(city.getName());
            presenter.getEditUser().setProvince_id(province.getId());
            presenter.getEditUser().setCity_id(city.getId());
            cityText.setText(city.getName());
        }
    };

    @Override
    public void onSaveSuccess() {
        // Delegates to the inherited setResult() once the presenter reports a successful save.
        setResult();
    }

    @Override
    public void showPicker(String key, List<String> list) {
        // A null or empty list shows nothing; otherwise the key chooses the picker, and an unknown
        // key is ignored.
        if (list != null && list.size() > 0) {
            if(key.equals("height")){
                showHeightPicker(list);
            }else if(key.equals("marriage")){
                showMarriagePicker(list);
            }else if(key.equals("occupation")){
                showOccupationPicker(list);
            }else if(key.equals("age")){
                showAgePicker(list);
            }
        }
    }

    /**
     * Creates the presenter and imageLoader once, on the first call; showUserInfo and every
     * listener depend on both.
     */
    @Override
    protected Presenter getPresenter() {
        if(presenter == null)
            presenter = new ProfilePresenter(this);
        if (imageLoader == null) {
            imageLoader = new CountdownTimer(-1);
        }
        return presenter;
    }
}
