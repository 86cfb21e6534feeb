/*
 * Runs a one-to-one chat screen: it reads the peer's user id from the launch parameter, lists the
 * conversation through ChatAdapter and sends text, voice, gallery images and camera photos through
 * ChatPresenter, which calls back into the ChatView methods here to refresh rows, the title, the
 * follow state and the diamond count. Permission requests return through onPermissionsGranted
 * under request codes 100 to 103, and the gallery and camera return through onActivityResult under
 * 188 and 909. Shared fields carry state across these async steps: contactType from requestContact
 * to onContactResult, chatPosition from onChatItemClick to the play grant, and capturePath from
 * takePhoto to the camera result. The peer id "1" hides the input, function row, tip and VIP
 * panel.
 */
package com.obvabex.banban.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ansen.chatinput.ChatInput;
import com.ansen.chatinput.voice.VoiceButton;
import com.app.presenter.Presenter;
import com.app.model.dao.bean.MChat;
import com.app.model.dao.bean.MUser;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.UserItem;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.FileUtil;
import com.app.util.LogTags;
import com.app.util.Logger;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.ChatAdapter;
import com.obvabex.banban.iview.ChatView;
import com.obvabex.banban.dialog.ConfirmDialog;
import com.obvabex.banban.dialog.GiftDialog;
import com.obvabex.banban.dialog.TipDialog;
import com.obvabex.banban.presenter.ChatPresenter;
import com.obvabex.banban.uils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 聊天页面
 */
public class P2PChatActivity extends ChatBaseActivity implements ChatView {

    /**
     * Permission request codes; the matching branch in onPermissionsGranted is chosen by them, and
     * they differ from the activity result codes 188 and 909 used for the gallery and camera.
     */
    private final int voiceRequestCode = 100;
    private final int cameraRequestCode = 101;
    protected final int callRequestCode = 102;
    protected final int playRequestCode = 103;

    /**
     * One instance, created on demand in getPresenter and shared with ChatAdapter, so the adapter
     * and this screen act on the same chat list.
     */
    private ChatPresenter presenter;
    private LinearLayoutManager layoutManager;

    protected RecyclerView recyclerView;
    private ChatAdapter chatAdapter;
    protected ChatInput chatInput;
    private com.ansen.chatinput.voice.VoicePlayer voicePlayer;
    private PullRefreshLayout refreshLayout;
    private TextView diamondsText;// 酷钻数量
    private TextView followText;// 关注按钮
    private ImageView vipIcon;// vip图标
    private TextView openVipText;// 开通vip
    /**
     * Set by requestContact and read later in onContactResult and payConfirmListener, since the
     * server reply does not say which contact field was asked for.
     */
    private String contactType;
    /**
     * Kept from a -401 contact reply so the confirm dialog's listener can open it.
     */
    private String errorUrl;
    /**
     * Absolute path of the photo the camera writes to; it must survive until request 909 returns,
     * so it is also written to and restored from the saved state.
     */
    private String capturePath;
    /**
     * Set on each chat item tap so the playRequestCode permission grant, which carries no
     * position, can find the tapped banner's redirect URL.
     */
    private int chatPosition;// 当前聊天项位置

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_p2p_chat);
        // presenter must already exist here, because setUserId is called on it a few lines later;
        // getPresenter creates it on first call.
        super.onCreateContent(savedInstanceState);
        // The camera may return to a recreated screen, so the photo path comes back from the
        // saved state.
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capturePath");
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String userId = getParamStr();
        if (TextUtils.isEmpty(userId)) {
            // Without a peer id the screen closes before it registers with EventBus or builds any
            // views.
            finish();
            return;
        }
        presenter.setUserId(userId);
        //注册事件
        EventBus.getDefault().register(this);
        TextView tipText = findViewById(R.id.tv_p2p_chat_tip);
        SpannableString spannableString = new SpannableString(getString(R.string.p2p_chat_tip));
        // Offsets 33 to 37 are fixed positions in the p2p_chat_tip string; if that text is changed
        // to fewer than 37 characters, setSpan throws IndexOutOfBoundsException, so the offsets
        // must be updated with the string.
        spannableString.setSpan(new ComplainSpan(this),
            33, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(spannableString);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps; without it the span
        // is styled but inert.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        tipText.setHighlightColor(Color.TRANSPARENT);// 点击可点击部分背景颜色
        diamondsText = findViewById(R.id.tv_diamonds);
        followText = findViewById(R.id.tv_follow_she);
        vipIcon = findViewById(R.id.iv_vip);
        openVipText = findViewById(R.id.tv_open_vip);
        chatInput = findViewById(R.id.chat_input);
        View mBottomLayout = findViewById(R.id.ll_rootview);
        chatInput.bindContentView(this,mBottomLayout);
        chatInput.setEmoticonMap(FileUtil.getEmoticonMap());
        showNickname();
        refreshLayout = findViewById(R.id.prl);
        refreshLayout.setLoadMoreEnable(false);
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter(this, presenter);
        recyclerView.setAdapter(chatAdapter);
        // Local history is loaded first, then the peer's profile, which arrives later through
        // onUserLoaded.
        presenter.loadLocalChats();
        presenter.getUserInfo();
        if (!userId.equals("1")) {
            // The diamond balance is only fetched for peers other than "1", matching applyChatMode
            // hiding the paid features for that id.
            presenter.loadUserItem();
        }
        // Called here and again at the end of onUserLoaded, because onUserLoaded makes the input
        // and VIP panel visible again and this call must win for peer "1".
        applyChatMode();
        // 隐藏语音通话按钮
        if (presenter.isAuthVersion()) {
            findViewById(R.id.iv_call).setVisibility(View.GONE);
        }
    }

    /**
     * Wires listeners after the views found in onCreateContent exist; every button shares
     * clickListener, which branches on view id.
     */
    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        refreshLayout.setOnRefreshListener(refreshListener);
        chatInput.setVoiceListener(voiceListener);
        chatInput.setCallback(inputListener);
        findViewById(R.id.iv_image).setOnClickListener(clickListener);
        findViewById(R.id.iv_call).setOnClickListener(clickListener);
        findViewById(R.id.iv_camera).setOnClickListener(clickListener);
        findViewById(R.id.tv_find_weixin).setOnClickListener(clickListener);
        findViewById(R.id.tv_find_qq).setOnClickListener(clickListener);
        findViewById(R.id.iv_gift).setOnClickListener(clickListener);
        followText.setOnClickListener(clickListener);
        openVipText.setOnClickListener(clickListener);
    }

    /**
     * 检查vip
     */
    private boolean checkVipRequired() {
        User profile = presenter.getUserProfile();
        if (profile != null) {
            int onlyVipChat = profile.getOnly_vip_chat();
            if (onlyVipChat == 1 && !presenter.getCurrentUser().isVip()) {// 只允许vip聊天
                presenter.getAppController().getFunctionRouter().openUrl("/m/products/vip", true);
                return true;
            }
        }
        return false;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.iv_call:
                    // The fast double click guard stops two permission requests, and so two voice
                    // dialog loads, from one double tap.
                    if (!DoubleUtils.isFastDoubleClick()) {
                        Logger.log("ansen", "P2pChatActivity iv_call 调用请求权限代码");
                        requestAudioPermission();
                    }
                    break;
                case R.id.iv_image:
                    if (!checkVipRequired()) {
                        openImagePicker();
                    }
                    break;
                case R.id.iv_camera:
                    if (!checkVipRequired()) {
                        requestPermissions(cameraRequestCode,
                            new String[]{Manifest.permission.CAMERA}, R.string.rationale_camera);
                    }
                    break;
                case R.id.tv_find_qq:
                    requestContact("qq");
                    break;
                case R.id.tv_find_weixin:
                    requestContact("weixin");
                    break;
                case R.id.iv_gift:
                    GiftDialog giftDialog = new GiftDialog(
                        P2PChatActivity.this,
                        presenter.getUserId(),
                        2);
                    giftDialog.setGiftSelectListener(giftListener);
                    giftDialog.show();
                    break;
                case R.id.tv_follow_she:
                    presenter.toggleFollow();
                    break;
                case R.id.tv_open_vip:// 开通vip
                    presenter.getAppController().getFunctionRouter().openUrl("/m/products/vip", true);
                    break;
                case R.id.tv_p2p_chat_tip:
                    presenter.getAppController().getFunctionRouter().openUrl(
                        "/m/users/complain?user_id=" + presenter.getUserId(),
                        true);
                    break;
            }
        }
    };

    /**
     * 举报
     */
    public class ComplainSpan extends ClickableSpan {

        private Context context;

        public ComplainSpan(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#FE525A"));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            presenter.getAppController().getFunctionRouter().openUrl(
                "/m/users/complain?user_id=" + presenter.getUserId(),
                true);
        }
    }

    /**
     * 联系方式
     */
    private void requestContact(String type) {
        this.contactType = type;
        presenter.updateUserRemark(type, "");
    }

    @Override
    public void onItemInserted(int position) {
        chatAdapter.notifyItemInserted(position);
    }

    @Override
    public void updateEmptyState(boolean isFirstLoad, boolean isComplete) {
        Logger.log("ansen", "P2PChatActivity dataChanged");
        chatAdapter.notifyDataSetChanged();
        if (isComplete) {
            scrollToBottom();
        }
    }

    @Override
    public void updateEmptyState(boolean mark) {
        chatAdapter.notifyDataSetChanged();
        if (isAtBottom()) {
            scrollToBottom();
        }
    }

    @Override
    public void onItemChanged(int position) {
        chatAdapter.notifyItemChanged(position);
    }

    @Override
    public void requestDataFinish() {
        // Both indicators are stopped, because a finished request may have come from either
        // gesture.
        super.requestDataFinish();
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }

    private void showNickname() {
        // Shows the cached nickname at once; onUserLoaded replaces it with the server's value when
        // it arrives.
        MUser dbUser = presenter.getDbUser();
        if (dbUser != null) {
            setTitle(dbUser.getNickname());
        }
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle ACTION_IMAGE_CAPTURE, nothing happens. capturePath is read back
        // when request 909 returns, and is kept in the saved state for that.
        if (intent.resolveActivity(getPackageManager()) != null) {// 设置系统相机拍照后的输出路径
            File file = com.luck.picture.lib.tools.PictureFileUtils.createCameraFile(this, 1, "", ".JPEG");
            capturePath = file.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureUri(file));
            startActivityForResult(intent, 909);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreateContent so a camera result that arrives after the
        // activity was recreated still finds its file.
        outState.putString("capturePath", capturePath);
    }

    private Uri getCaptureUri(File file) {
        String authority = getPackageName() + ".provider";
        Uri imageUri;
        // 通过FileProvider创建一个content类型的Uri
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            imageUri = FileProvider.getUriForFile(this, authority, file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    /**
     * 选择图片
     */
    protected void openImagePicker() {
        PictureSelector.create(this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .isCamera(false)
                .imageFormat(".png")
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .enableCrop(false)
                .compress(false)
                .hideBottomControls(true)
                .isGif(true)
                .minimumCompressSize(100)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(true)
                .showCropGrid(false)
                .forResult(188);
    }

    @Override
    public void onUserLoaded(User user) {
        setTitle(user.getNickname());
        if (user.getSex() == 0) {
            findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_top_info).setVisibility(View.VISIBLE);
            if (user.isFollowing()) {
                followText.setText(R.string.already_follow);
            } else {
                followText.setText(R.string.follow_she);
            }
        } else {
            findViewById(R.id.view_line).setVisibility(View.GONE);
            findViewById(R.id.ll_top_info).setVisibility(View.GONE);
        }
        if (user.isVip()) {// 是否vip
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.INVISIBLE);
        }
        // 如果只允许vip聊天
        if (user.getOnly_vip_chat()==1 && !presenter.getCurrentUser().isVip()) {
            findViewById(R.id.fl_open_vip).setVisibility(View.VISIBLE);
            chatInput.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.fl_open_vip).setVisibility(View.INVISIBLE);
            chatInput.setVisibility(View.VISIBLE);
        }

        applyChatMode();
    }

    @Override
    public void showVoiceDialog(VoiceDialog dialog) {
    }

    /**
     * The red span starts at index 3, so the label from diamonds_colon is taken to be three
     * characters. Example: a three-character label plus "120" is six characters long and indices 3
     * to 6 colour just "120". If the amount is empty and the label is shorter than 3, setSpan
     * throws.
     */
    public void showDiamonds(String amount) {
        // 当前酷钻数量
        String diamonds = getString(R.string.diamonds_colon) + amount;
        SpannableString diamondsString = new SpannableString(diamonds);
        ForegroundColorSpan diamondsSpan = new ForegroundColorSpan(Color.RED);
        diamondsString.setSpan(diamondsSpan, 3, diamonds.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        diamondsText.setText(diamondsString);
    }

    @Override
    public void clearInput() {
        chatInput.setContent("");
    }

    @Override
    public void onDiamondsUpdated(UserItem item) {
        showDiamonds(item.getAmount());
    }

    @Override
    public void onChatItemClick(int position) {
        this.chatPosition = position;
        MChat item = presenter.getChat(position);
        if (item.isAudio()) {
            playAudio(position);
        } else if (item.isImage()) {
            showImagePreview(position);
        } else if(item.isDialogBanner()) {
            requestPermissions(playRequestCode, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
        }
    }

    @Override
    public void onAvatarClick(int position) {
        goTo(UserDetailActivity.class, presenter.getChat(position).getUserId());
    }

    @Override
    public void markFollowed() {
        followText.setText(R.string.already_follow);
    }

    @Override
    public void onContactResult(User user) {
        if (user != null) {
            if (user.getError() == -401) {
                errorUrl = user.getError_url();
                ConfirmDialog confirmDialog = new ConfirmDialog(this, user.getError_reason());
                confirmDialog.setConfirmListener(errorUrlListener);
                confirmDialog.show();
            } else if (user.getError() == -402) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, user.getError_reason());
                confirmDialog.setConfirmListener(payConfirmListener);
                confirmDialog.show();
            } else if (user.getError() ==0) {
                String showMsg = "";
                // If contactType matches none of the three names, the tip dialog opens with an
                // empty message.
                if (contactType.equals("mobile")) {
                    showMsg = getString(R.string.show_phone_number) + user.getMobile();
                } else if (contactType.equals("qq")) {
                    showMsg = getString(R.string.show_qq_number) + user.getQq();
                } else if (contactType.equals("weixin")) {
                    showMsg = getString(R.string.show_weixin_number) + user.getWeixin();
                }
                if (!TextUtils.isEmpty(user.getDiamond())) { // 剩余钻石
                    showDiamonds(user.getDiamond());
                }
                TipDialog tipDialog = new TipDialog(this, showMsg, getString(R.string.confirm));
                tipDialog.show();
            } else {
                showToast(user.getError_reason());
            }
        }
    }

    @Override
    public void markUnfollowed() {
        followText.setText(R.string.follow_she);
    }

    private ConfirmDialog.ConfirmListener errorUrlListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            presenter.getAppController().getFunctionRouter().openUrl(errorUrl);
        }
    };

    private ConfirmDialog.ConfirmListener payConfirmListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            presenter.updateUserRemark(contactType, "1");
        }
    };

    @Override
    public void onRedirectClick(int position) {
        MChat item = presenter.getChat(position);
        Logger.log("ansen", "跳转url:" + item.getRedirectUrl());
        presenter.getAppController().getFunctionRouter().openUrl(item.getRedirectUrl());
    }

    @Override
    public void onDiamondsSpent(UserItem item) {
        showDiamonds(item.getAmount());
    }

    private GiftDialog.OnGiftSelectListener giftListener =
        new GiftDialog.OnGiftSelectListener() {
            @Override
            public void onGiftSelected(Gift gift) {
                showDiamonds(gift.getDiamond());
            }
        };

    /**
     * 显示图片预览
     */
    private void showImagePreview(int position) {
        // The keyboard and panel are hidden first so the preview is not covered.
        chatInput.hideKeyboardAndPanel();
        List<MChat> data = presenter.getChatImages();
        Logger.log("ansen", "图片数量:" + data.size());
        List<LocalMedia> selectList = new ArrayList<LocalMedia>();
        int clickIndex = 0;
        // The preview gets every image in the chat, not just the tapped one; the tapped one's
        // index is found by matching ids, and it stays 0 if no id matches. The large image URL is
        // used when present, otherwise the local file path.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() != null && data.get(i).getId().equals(presenter.getChat(position).getId())) {
                clickIndex = i;
            }
            LocalMedia media = new LocalMedia();
            media.setPictureType("image/jpeg");
            if (!TextUtils.isEmpty(data.get(i).getBigUrl())) { // 大图
                media.setPath(data.get(i).getBigUrl());
            } else {
                media.setPath(data.get(i).getFilePath());
            }
            Logger.log("ansen", "url:" + data.get(i).getBigUrl() + " 文件路径:" + data.get(i).getFilePath());
            selectList.add(media);
        }
        PictureSelector.create(this).externalPicturePreview(clickIndex ,selectList);
    }

    /**
     * 播放音频
     */
    private void playAudio(int position) {
        MChat item = presenter.getChat(position);
        if (!item.isAudio()) {
            return;
        }

        // A single player is created on first use and released in onDestroy.
        if (voicePlayer == null) {
            voicePlayer = new com.ansen.chatinput.voice.VoicePlayer(voicePlayerListener);
        }

        // The item is marked as played and saved before the path check, so an item with no file
        // still loses its unplayed state.
        if (!item.isPlay()) {
            item.setPlay(true);//标记为已读
            presenter.updateChatItem(position);// 更新已读状态
            onItemChanged(position);
        }

        String filePath = item.getFilePath();
        Logger.log("ansen", "文件路径:" + filePath);
        // An empty path ends here without a message.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            showToast("音频附件失效，播放失败！");
            return;
        }
        voicePlayer.play(P2PChatActivity.this, filePath, item.getId());
    }

    public boolean isAtBottom() {
        // A list that cannot scroll further down is at the bottom; this includes a list too short
        // to scroll.
        return !recyclerView.canScrollVertically(1);
    }

    public void scrollToBottom() {

        // The first scroll brings the last item into place with its top at the top. If its view is
        // already laid out, the second scroll sets the offset to recycler height minus item height
        // so the item's bottom sits at the bottom. Example: height 1000 and item 200 give offset
        // 800.
        int lastItemPosition = getMessageCount() - 1;

        layoutManager.scrollToPositionWithOffset(lastItemPosition, 0);
        View lastView = layoutManager.findViewByPosition(lastItemPosition);
        if (lastView != null) {
            layoutManager.scrollToPositionWithOffset(lastItemPosition,
                recyclerView.getMeasuredHeight() - lastView.getMeasuredHeight());
        }
    }

    @Subscribe
    public void onEventMainThread(MChat chat) {
        Logger.log("ansen", "P2PChatActivity 收到消息");
        presenter.onNewMessage(chat);
    }

    public int getMessageCount() {
        return presenter.getChatList().size();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 188 && RESULT_OK == resultCode) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            presenter.sendLocalMedia(selectList);
        } else if (requestCode == 909 && RESULT_OK == resultCode) { // 拍照返回
            // capturePath is the one written in takePhoto or restored from the saved state. The
            // media scanner broadcast makes the new photo show up in the device gallery.
            File file = new File(capturePath);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            LocalMedia mLocalMedia = new LocalMedia();
            mLocalMedia.setPath(capturePath);

            // 获取图片尺寸
            Bitmap bitmap = BitmapUtils.decodeBitmap(capturePath);
            String size = bitmap.getWidth() + "X" + bitmap.getHeight();
            bitmap.recycle();

            presenter.sendImageMessage(capturePath, size);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreateContent so no more events reach a destroyed screen.
        EventBus.getDefault().unregister(this);
        if(voicePlayer!=null){
            voicePlayer.release();
        }
    }



    private ChatInput.InputCallback inputListener = new ChatInput.InputCallback() {
        @Override
        public void onSend(String inputStr) {
            presenter.sendTextMessage(inputStr);
        }
    };

    private VoiceButton.VoiceRecordListener voiceListener = new VoiceButton.VoiceRecordListener() {

        @Override
        public void onRecordFinished(String filePath,long duration) {
            presenter.sendAudioMessage(filePath,duration);
        }

        @Override
        public void onRecordError(String error_code) {
            Logger.log(LogTags.TAG,"录音出错啦!");
            showToast(R.string.record_error);
        }

        @Override
        public void onRecordStart(String errorMessage) {
            showToast(errorMessage);
        }

        @Override
        public boolean requestRecordPermission() {
            Logger.log("ansen","录音 调用请求权限代码");
            return requestPermissions(voiceRequestCode, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
        }

        @Override
        public void onRecordCancel() {
            if(voicePlayer!=null){
                voicePlayer.stop();
            }
        }

    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        // Pulling down loads older messages; load more was turned off in onCreateContent, so
        // onLoading does nothing.
        @Override
        public void onRefresh() {
            presenter.loadOlderChats();
        }

        @Override
        public void onLoading() {

        }
    };

    private com.ansen.chatinput.voice.VoicePlayer.VoicePlayerListener voicePlayerListener = new com.ansen.chatinput.voice.VoicePlayer.VoicePlayerListener() {
        @Override
        public void onPlayError(String audioFilePath) {
        }

        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayComplete() {
        }
    };

    /**
     * A grant under callRequestCode shows a progress dialog and asks the presenter for the voice
     * call dialog.
     */
    public boolean requestAudioPermission() {
        Logger.log("ansen","P2pChatActivity 调用请求权限代码");
        return requestPermissions(callRequestCode, new String[]{ Manifest.permission.RECORD_AUDIO },
            R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(final int requestCode, List<String> perms) {
        // Each request code maps to its follow-up. The camera starts only after CAMERA is granted.
        // The play branch reads the banner at chatPosition, set when it was tapped.
        super.onPermissionsGranted(requestCode, perms);
        switch (requestCode) {
            case voiceRequestCode:
                break;
            case cameraRequestCode:// 调用系统相机
                takePhoto();
                break;
            case callRequestCode:// 呼叫
                showProgress(R.string.loading, true, true);
                presenter.loadVoiceDialog();
                break;
            case playRequestCode:
                showProgress(R.string.loading, true, true);
                presenter.loadVoiceDialogByType(presenter.getChat(chatPosition).getRedirectUrl());
                break;
        }
    }

    private void applyChatMode() {
        // For peer "1" every input, function, tip and VIP view is removed with GONE, leaving only
        // the message list.
        if (presenter.getUserId().equals("1")) {
            findViewById(R.id.ll_top_info).setVisibility(View.GONE);
            findViewById(R.id.tv_p2p_chat_tip).setVisibility(View.GONE);
            findViewById(R.id.chat_input).setVisibility(View.GONE);
            findViewById(R.id.ll_function).setVisibility(View.GONE);
            findViewById(R.id.view_line_two).setVisibility(View.GONE);
            findViewById(R.id.fl_open_vip).setVisibility(View.GONE);
        }
    }

    @Override
    protected Presenter getPresenter() {
        // Creates the presenter once; later calls, including the early use in onCreateContent, get
        // the same instance.
        if (presenter == null) {
            presenter = new ChatPresenter(this);
        }
        return presenter;
    }
}
