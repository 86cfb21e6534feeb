/*
 * Shows a user's profile section: basic fields, personal tags, an album strip, received or sent
 * gifts, and contact buttons for weixin, QQ and phone. bindUser stores the user and fills the
 * views, and if it runs before the view exists, onCreateView replays it. Contact taps record the
 * requested type and ask UserDataPresenter. The answer comes back through onContactResult, which
 * may show the contact, open an error URL, or confirm and then repeat the request with "1" as the
 * third argument. Album taps open a picture preview.
 */
package com.obvabex.banban.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.fragment.BaseFragment2;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.User;
import com.app.util.ApkInstaller;
import com.app.util.Logger;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.GiftListActivity;
import com.obvabex.banban.adapter.AlbumAdapter;
import com.obvabex.banban.adapter.GiftAdapter;
import com.obvabex.banban.iview.UserDataView;
import com.obvabex.banban.dialog.ConfirmDialog;
import com.obvabex.banban.dialog.TipDialog;
import com.obvabex.banban.presenter.UserDataPresenter;
import com.obvabex.banban.uils.DateUtils;
import com.obvabex.banban.uils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDataFragment extends BaseFragment2 implements UserDataView {

    private UserDataPresenter presenter;

    private TextView ageText, heightText, regionText, emotionText, occupationText, receiveGiftText;
    private LinearLayout tagLayout;
    private RecyclerView giftRecyclerView;
    private GiftAdapter giftAdapter;
    private RecyclerView albumRecyclerView;
    private AlbumAdapter albumAdapter;
    /**
     * Last user passed to bindUser; it is kept so onCreateView can rebind and the click handlers
     * can read its id and gifts.
     */
    private User user; // 用户信息
    /**
     * Set on each contact tap and read by onContactResult and verifyListener to choose which field
     * to show or request again.
     */
    private String contactType; // 联系方式类型：mobile、weixin、qq
    /**
     * Redirect URL from the latest -401 contact result, opened when its dialog is confirmed.
     */
    private String errorUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_user_data, null);
        setRootView(view);

        tagLayout = (LinearLayout) findView(R.id.ll_tag);
        ageText = (TextView) findView(R.id.tv_data_age);
        heightText = (TextView) findView(R.id.tv_height);
        regionText = (TextView) findView(R.id.tv_region);
        emotionText = (TextView) findView(R.id.tv_emotion);
        occupationText = (TextView) findView(R.id.tv_occupation);
        receiveGiftText = (TextView) findView(R.id.tv_receive_gift);
        giftRecyclerView = (RecyclerView) findView(R.id.rv_gift);
        // The gift strip and the album strip both scroll horizontally.
        giftRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        albumRecyclerView = (RecyclerView) findView(R.id.rv_album);
        albumRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        if (user != null) { // bound before the pager created this tab
            bindUser(user);
        }
        return view;
    }

    @Override
    protected void initListeners(){
        findView(R.id.iv_gift_more).setOnClickListener(contactClickListener);
        findView(R.id.ll_weixin).setOnClickListener(contactClickListener);
        findView(R.id.ll_qq).setOnClickListener(contactClickListener);
        findView(R.id.ll_phone).setOnClickListener(contactClickListener);
    }

    // 联系方式按钮点击事件
    private View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_weixin:
                    requestContact("weixin");
                    break;
                case R.id.ll_qq:
                    requestContact("qq");
                    break;
                case R.id.ll_phone:
                    requestContact("mobile");
                    break;
                case R.id.iv_gift_more:
                    // The gift list reaches GiftListActivity through the app's cached data under
                    // "user_gifts", so nothing is opened until a user is bound.
                    if(user==null){
                        return;
                    }
                    presenter.getAppController().putCachedData("user_gifts", user.getUser_gifts());
                    goTo(GiftListActivity.class);
                    break;
            }
        }
    };

    // 显示用户数据
    public void bindUser(User user) {
        this.user = user;
        // The user is stored before this check, so a call made before the fragment is attached is
        // not lost; onCreateView binds it later.
        if(!isAdded()||getContext()==null){
            return;
        }

        //收到的礼物
        giftRecyclerView.setAdapter(giftAdapter = new GiftAdapter(getActivity(), user.getUser_gifts()));

        // For a sex value of 1 the contact section is hidden. For any other value, the gift
        // section is hidden only when the user hides gifts.
        if (user.getSex() == 1){
            findView(R.id.ll_contact_way_title).setVisibility(View.GONE);
            findView(R.id.ll_contact_way).setVisibility(View.GONE);
            findView(R.id.view_line_two).setVisibility(View.GONE);
        }else{
            //判断是否隐藏礼物
            if (user.isHidden_gift()){
                findView(R.id.view_line_four).setVisibility(View.GONE);
                findView(R.id.ll_receive_gift).setVisibility(View.GONE);
                findView(R.id.rl_gift).setVisibility(View.GONE);
            }
        }

        ageText.setText(user.getAge());
        heightText.setText(user.getHeight());
        // City and marriage keep their previous text when the new value is empty.
        if(!TextUtils.isEmpty(user.getCity_name())){
            regionText.setText(user.getCity_name());
        }

        if(!TextUtils.isEmpty(user.getMarriage())) {
            emotionText.setText(user.getMarriage());
        }
        occupationText.setText(user.getOccupation());

        // 个性标签
        List<String> tags = user.getPersonalTagList();
        if (tags != null && tags.size() > 0) {
            // Old tags are removed before new ones are added, so rebinding does not duplicate
            // them.
            tagLayout.removeAllViews();
            for (int i = 0; i < tags.size(); i++ ) {
                String tag = tags.get(i);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tag, null);
                // Background and text color are both chosen by tag index; for example, the third
                // tag uses index 2 for each.
                view.setBackgroundResource(UiUtils.getTagDrawable(i)); //获取标签背景色
                TextView textView = (TextView) view.findViewById(R.id.tv_tag);
                textView.setText(tag);
                textView.setTextColor(getResources().getColor(DateUtils.getTagTextColor(i)));
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Sets a 10dp left margin between tags.
                lParams.leftMargin = ApkInstaller.dpToPx(10.0F);
                tagLayout.addView(view, lParams);
            }
        } else {
            // With no tags, the tag title and the tag row are both hidden.
            findView(R.id.ll_tag_title).setVisibility(View.GONE);
            findView(R.id.ll_tag).setVisibility(View.GONE);
        }
        // Albums get a new adapter with the click listener attached; a null or empty album list
        // hides the album divider, title and strip.
        if (user.getAlbums() != null && user.getAlbums().size()>0){
            albumRecyclerView.setAdapter(albumAdapter = new AlbumAdapter(getContext(),user.getAlbums()));
            albumAdapter.setOnAlbumClickListener(albumItemListener);
        }else{
            findView(R.id.view_album).setVisibility(View.GONE);
            findView(R.id.ll_album_title).setVisibility(View.GONE);
            findView(R.id.rv_album).setVisibility(View.GONE);
        }
        // The label uses send_gift for a sex value of 1 and receive_gift otherwise. It is first
        // formatted with 0, then reformatted with the real count when gifts exist, for example 3
        // for three gifts. The more arrow is shown only when there are gifts.
        receiveGiftText.setText(getString(user.getSex() == 1? R.string.send_gift : R.string.receive_gift,0));
        if (user.getUser_gifts() != null && user.getUser_gifts().size()>0){
            receiveGiftText.setText(getString(user.getSex() == 1? R.string.send_gift : R.string.receive_gift,user.getUser_gifts().size()));
            findView(R.id.iv_gift_more).setVisibility(View.VISIBLE);
        }else{
            findView(R.id.iv_gift_more).setVisibility(View.INVISIBLE);
        }
        giftAdapter.notifyDataSetChanged();

    }

    private AlbumAdapter.OnAlbumClickListener albumItemListener = new AlbumAdapter.OnAlbumClickListener() {
        @Override
        public void onAlbumClick(List<Album> list, int position) {
            List<LocalMedia> imageList = new ArrayList<>();
            // Each album becomes a LocalMedia with a JPEG picture type and its image URL as the
            // path, and the preview opens at the tapped index.
            for (int i = 0; i < list.size(); i++) {
                Album album = list.get(i);
                Logger.log("tovan","getFile_url:"+album.getImage_url());
                LocalMedia media = new LocalMedia();
                media.setPictureType("image/jpeg");
                media.setPath(album.getImage_url());
                imageList.add(media);
            }
            PictureSelector.create(getActivity()).externalPicturePreview(position,imageList);
        }
    };

    // 请求联系方式
    private void requestContact(String contactType) {
        // The type is recorded before the null check, so onContactResult and verifyListener always
        // use the most recently tapped type.
        this.contactType = contactType;
        if (user == null) {
            return;
        }
        // The third argument is empty here; verifyListener repeats the request with "1" after a
        // -402 confirmation.
        presenter.getUserContact(user.getId(),contactType,"");
    }

    // 联系方式请求结果
    @Override
    public void onContactResult(User user) {
        // The result is ignored once the fragment has no context, and also when it is null.
        if (getContext() == null ) {
            return;
        }
        if (user != null) {
            // -401 stores the error URL and offers to open it; -402 asks for confirmation and then
            // repeats the request; 0 shows the value that matches contactType; any other code
            // shows the error reason as a toast.
            if(user.getError() == -401) {
                errorUrl = user.getError_url();
                ConfirmDialog errorUrlDialog = new ConfirmDialog(getContext(), user.getError_reason());
                errorUrlDialog.setConfirmListener(errorUrlListener);
                errorUrlDialog.show();
                return;
            }
            if(user.getError() == -402) {
                ConfirmDialog verifyPhone = new ConfirmDialog(getContext(),user.getError_reason());
                verifyPhone.setConfirmListener(verifyListener);
                verifyPhone.show();
                return;
            }
            if (user.getError() == 0) {
                String text = "";
                // For "qq", for example, the dialog text is the show_qq_number string followed by
                // the returned QQ number.
                if (contactType.equals("mobile")) {
                    text = getString(R.string.show_phone_number) + user.getMobile();
                } else if (contactType.equals("qq")) {
                    text = getString(R.string.show_qq_number) + user.getQq();
                } else if (contactType.equals("weixin")) {
                    text = getString(R.string.show_weixin_number) + user.getWeixin();
                }
                TipDialog tipDialog = new TipDialog(getContext(),text,getString(R.string.confirm));
                tipDialog.show();
            } else {
                showToast(user.getError_reason());
            }
        }
    }

    private ConfirmDialog.ConfirmListener errorUrlListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            // Opens the URL stored by the latest -401 result through the app's function router.
            presenter.getAppController().getFunctionRouter().openUrl(errorUrl);
        }
    };

    private ConfirmDialog.ConfirmListener verifyListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            // Repeats the request for the bound user with the same contact type and "1" as the
            // third argument.
            presenter.getUserContact(user.getId(), contactType, "1");
        }
    };

    @Override
    protected Presenter createPresenter() {
        // Created once and reused across calls.
        if (presenter == null) {
            presenter = new UserDataPresenter(this);
        }
        return presenter;
    }
}
