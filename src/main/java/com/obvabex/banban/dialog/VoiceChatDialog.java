/*
 * Runs the full-screen voice call screen for both the calling and the called side. The constructor
 * binds the views, registers with EventBus and calls refreshCallUi. refreshCallUi picks the caller
 * or callee layout by comparing the sender id with the current user, then starts the looping
 * ringtone. Call state arrives as a new action on voiceDialog, either from pushes through
 * onVoiceDialogPush or from presenter callbacks, and refreshState maps each action to the
 * connected, ended or closed screen. Voice service commands go out as Intents through
 * sendServiceCommand, and the completion of the end tone leads to the evaluation screen.
 * onDetachedFromWindow undoes the EventBus registration and releases the players, and it releases
 * the call while VoiceService is not connected.
 */
package com.obvabex.banban.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.controller.DataCallback;
import com.app.dialog.BaseDialog;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.Logger;
import com.dueeeke.videoplayer.player.BaseIjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.AnchorEvaluateActivity;
import com.obvabex.banban.activity.UserEvaluateActivity;
import com.obvabex.banban.adapter.AlbumAdapter;
import com.obvabex.banban.app.VoiceService;
import com.obvabex.banban.iview.CallDialogView;
import com.obvabex.banban.event.CallDurationEvent;
import com.obvabex.banban.fragment.CallDialogFragment;
import com.obvabex.banban.presenter.CallDialogPresenter;
import com.obvabex.banban.uils.AudioPlayer;
import com.obvabex.banban.uils.TimeFormatter;
import com.obvabex.banban.uils.UiUtils;
import com.obvabex.banban.widget.controller.FullScreenController;
import com.obvabex.banban.widget.videoview.FullScreenIjkVideoView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the CallDialogView for CallDialogPresenter and as the permission callback target that
 * acceptCall installs for the microphone request.
 */
public class VoiceChatDialog extends BaseDialog implements CallDialogView, EasyPermissions.PermissionCallbacks {
    /**
     * 根布局
     */
    private RelativeLayout rootLayout;
    /**
     * 礼物容器
     */
    private LinearLayout giftContainer;
    /**
     * 接通按钮
     */
    private View answerView;
    /**
     * 状态文本
     */
    private TextView callStateView;
    /**
     * 关闭 按钮
     */
    private View closeView;
    /**
     * 通话时长
     */
    private TextView durationView;
    /**
     * No initializer on purpose: it is assigned in getPresenter, which must already have run
     * inside super(...). An initializer would run after super(...) and wipe that value.
     */
    private CountdownTimer imageLoader;
    /**
     * 接听界面昵称
     */
    private TextView nicknameView,waitNicknameView;
    /**
     * 等待接听时头像
     */
    private ImageView waitAvatarView;
    /**
     * 呼叫等待界面背景
     */
    private ImageView userBgView;
    /**
     * 钻石
     */
    private TextView diamondsView;
    /**
     * 邀请 你发起
     */
    private TextView inviteView;
    /**
     * 不要裸露
     */
    private TextView notAppearView;
    /**
     * Replaced by a new parser on each refreshCallUi run that has a peer.
     */
    private SVGAParser svgaParser;
    /**
     * 呼叫时界面
     */
    private View callLayout;
    /**
     * 功能布局
     */
    private View functionLayout;
    /**
     * 礼物对话框
     */
    private GiftDialog giftDialog;
    private RecyclerView recyclerView;
    /**
     * Assigned only when the peer has at least one album.
     */
    private AlbumAdapter albumAdapter;
    private View speakerView;
    /**
     * The call being shown. onVoiceDialogPush replaces it with the pushed object, while the
     * onCall* callbacks change its fields in place.
     */
    private VoiceDialog voiceDialog;
    /**
     * Kept as the host Activity for the EasyPermissions request in acceptCall.
     */
    private Activity activity;
    /**
     * 是否 静音
     */
    private View muteView;
    /**
     * 缩小按钮回调
     */
    private CallDialogFragment.DismissListener narrowListener;
    private CallDialogPresenter presenter;
    /**
     * 铃声播放器
     */
    private AudioPlayer audioPlayer;
    /**
     * Decided in refreshCallUi; it chooses between hanging up and rejecting when the hang-up
     * button is pressed.
     */
    private boolean isCaller=false;
    /**
     * The other party: the receiver when this user is the caller, the sender otherwise.
     * svgaCallback reads it at completion time, so a refresh changes whose avatar gets drawn.
     */
    private User peerUser;
    /**
     * Exists only after the callee branch of refreshCallUi has started a cover video preview,
     * which is why every teardown checks it for null.
     */
    private FullScreenIjkVideoView videoView;
    private View contentView;
    private SVGAImageView svgaAvatarView;
    /**
     * Runs once dialog_avatar_bg.svga has been parsed. It loads the peer's avatar as a bitmap,
     * places it into the animation under the key img_338 and starts the animation.
     */
    private SVGAParser.ParseCompletion svgaCallback=new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(final SVGAVideoEntity videoItem) {
            // Nothing is drawn when the call has no known peer.
            if (peerUser == null) {
                return;
            }
            Logger.debug("ansen","onComplete user:"+peerUser+" url:"+peerUser.getAvatar_url());
            imageLoader.loadBitmap(peerUser.getAvatar_url(), new DataCallback() {
                @Override
                public void dataCallback(Object object) {
                    onAvatarLoaded((Bitmap)object);
                }

                public void onAvatarLoaded(Bitmap avatar) {
                    Logger.debug("ansen","用户头像：ParseCompletion"+avatar);
                    // A failed or empty load falls back to the default avatar for the peer's sex
                    // value.
                    if (avatar == null) {
                        avatar = BitmapFactory.decodeResource(getContext().getResources(), UiUtils.getDefaultAvatar(peerUser.getSex()));
                    }
                    SVGADynamicEntity entity=new SVGADynamicEntity();
                    entity.setDynamicImage(avatar,"img_338");
                    SVGADrawable drawable=new SVGADrawable(videoItem,entity);
                    svgaAvatarView.setImageDrawable(drawable);
                    svgaAvatarView.startAnimation();
                }
            });
        }

        @Override
        public void onError() {
          Logger.debug("ansen","播放错误");
        }
    };

    public VoiceChatDialog(Activity context,VoiceDialog voiceDialog) {
       this(context, R.style.base_dialog,voiceDialog);
    }

    public VoiceChatDialog(Activity activity, int themeResId,VoiceDialog voiceDialog) {
        super(activity, themeResId);
        // Inflated without a parent and kept in contentView, because the cover video player later
        // attaches to it as its root view.
        contentView= LayoutInflater.from(activity).inflate(R.layout.fragment_call_dialog,null);
        setContentView(contentView);

        // The dialog fills the screen, ignores back presses and outside touches, and keeps the
        // screen on while it is shown.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width= WindowManager.LayoutParams.MATCH_PARENT;
        params.height= WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Paired with the unregister in onDetachedFromWindow; the subscribers below update the
        // duration text and the button states.
        EventBus.getDefault().register(this);

        this.voiceDialog=voiceDialog;
        this.activity=activity;
        // audioPlayListener and clickListener are field initializers, which Java runs after
        // super() returns and before this body, so both already exist here.
        audioPlayer=new AudioPlayer();
        audioPlayer.setCompletionCallback(audioPlayListener);

        rootLayout= (RelativeLayout) findViewById(R.id.rl_root);

        giftContainer=(LinearLayout) findViewById(R.id.ll_gift_parent);
        answerView=findViewById(R.id.iv_answer);
        callStateView = (TextView) findViewById(R.id.tv_call_state);
        closeView = findViewById(R.id.iv_dialog_close);
        closeView.setOnClickListener(clickListener);
        waitAvatarView= (ImageView) findViewById(R.id.iv_wait_avatar);
        waitNicknameView= (TextView) findViewById(R.id.tv_wait_nickname);
        nicknameView= (TextView) findViewById(R.id.tv_nickname);
        userBgView = (ImageView) findViewById(R.id.iv_user_bg);
        diamondsView = (TextView) findViewById(R.id.tv_diamonds_minute);
        inviteView = (TextView) findViewById(R.id.tv_invite_you_make_voice_call);
        notAppearView = (TextView) findViewById(R.id.tv_not_appear_pornography);
        findViewById(R.id.iv_dialog_narrow).setOnClickListener(clickListener);
        callLayout = findViewById(R.id.ll_call);
        functionLayout = findViewById(R.id.ll_function);
        findViewById(R.id.iv_gift).setOnClickListener(clickListener);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        durationView=(TextView) findViewById(R.id.tv_duration);
        // Uses the same format that onEventMainThread(CallDurationEvent) fills in later.
        durationView.setText(activity.getString(R.string.duration,"00:00"));
        findViewById(R.id.iv_hang_up).setOnClickListener(clickListener);
        answerView.setOnClickListener(clickListener);
        speakerView=findViewById(R.id.iv_speaker);
        speakerView.setOnClickListener(clickListener);
        muteView=findViewById(R.id.iv_mute);
        muteView.setOnClickListener(clickListener);
        svgaAvatarView= (SVGAImageView) findViewById(R.id.svga_avatar);

        // Relies on presenter and imageLoader, both of which getPresenter sets.
        refreshCallUi();
    }

    /**
     * Builds the ringing screen from voiceDialog; the constructor calls it, and refreshState calls
     * it again when a repeated call action arrives. Example: a sender id of "a" and a current user
     * id of "a" make this side the caller, with the receiver as peer; a current user id of "b"
     * makes it the callee, with the sender as peer.
     */
    private void refreshCallUi() {
        peerUser =voiceDialog.getReceiver();
        isCaller = TextUtils.equals(voiceDialog.getSender().getId(),presenter.getCurrentUser().getId());
        Logger.debug("ansen","isCall:"+isCaller);
        if (!isCaller) {
            findViewById(R.id.iv_answer).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_hang_up).setVisibility(View.VISIBLE);
            peerUser = voiceDialog.getSender();
            answerView.setVisibility(View.VISIBLE);
            callStateView.setText(R.string.invite_voice_call);
            // Only a peer whose sex value is 0 gets the video or price treatment; any other value
            // keeps the plain ringing layout.
            if (peerUser.getSex()==  0) {
                // The preview is skipped once the action is "accept", so an already connected call
                // never starts it.
                if (!TextUtils.isEmpty(peerUser.getCover_video_url()) && !TextUtils.equals(voiceDialog.getAction(),"accept")) {//有上传视频
                    Logger.debug("ansen","1 播放视频 url:"+peerUser.getCover_video_url());
                    userBgView.setVisibility(View.GONE);
                    // Hides the static background, the album strip and the notice texts so that
                    // the cover video is what shows.
                    rootLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                    recyclerView.setVisibility(View.INVISIBLE);
                    notAppearView.setVisibility(View.INVISIBLE);
                    callStateView.setVisibility(View.INVISIBLE);

                    // A repeated call push comes through here again; the running preview goes first.
                    if (videoView!=null){
                        videoView.release();
                    }
                    videoView = new FullScreenIjkVideoView(getContext());
                    // The preview loops and is muted right after start, so it never competes with
                    // the ringtone. The controller ignores single taps and is locked.
                    PlayerConfig config = new PlayerConfig.Builder()
                            .setLooping()
                            .setHideActionBar(false)
                            .build();

                    videoView.setPlayerConfig(config);
                    FullScreenController controller = new FullScreenController(getContext());
                    controller.setSingleTapUp(false);
                    videoView.setVideoController(controller);
                    videoView.setRootView((ViewGroup) contentView);
                    videoView.setScreenScale(BaseIjkVideoView.SCREEN_SCALE_CENTER_CROP);
                    videoView.setLock(true);
                    videoView.setUrl(peerUser.getCover_video_url());
                    videoView.start();
                    videoView.setMute(true);
                }else {//未上传视频
                    Logger.debug("ansen","该用户没有上传视频");
                    diamondsView.setVisibility(View.VISIBLE);
                   // Without a cover video, the per-minute diamond price is shown instead.
                   diamondsView.setText(getContext().getString (R.string.diamonds_minute, voiceDialog.getDialog_price_diamond_per_minute()));
                }
            }

            inviteView.setVisibility(View.VISIBLE);
        } else {//主动呼叫时UI
            callStateView.setText(R.string.wait_other_party_accept);
            callStateView.setVisibility(View.VISIBLE);
            inviteView.setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_answer).setVisibility(View.GONE);
            findViewById(R.id.iv_hang_up).setVisibility(View.VISIBLE);
        }

        // A dialog opened on an already accepted call goes straight to the connected layout and
        // never plays the ringtone.
        if(voiceDialog.isAccept()){//已经接听
          showAcceptedState();
        }else {//未接听
            // Loops until showAcceptedState or a cancel stops it, or until the player is released
            // on detach.
            audioPlayer.play(getContext(), "audio/avchat_connecting.mp3", true);
        }

        // The avatar, names, SVGA animation and albums are filled in only when a peer is known.
        if (peerUser !=null){
            presenter.loadUserInfo(peerUser.getId());

            svgaParser = new SVGAParser(getContext());
            svgaParser.parse("dialog_avatar_bg.svga",svgaCallback);

            // The default avatar shows first. With a non-empty URL, the loaded image replaces it
            // and also fills the background.
            waitAvatarView.setImageResource(UiUtils.getDefaultAvatar(peerUser.getSex()));
            if(!TextUtils.isEmpty(peerUser.getAvatar_url())){
                imageLoader.displayImage(peerUser.getAvatar_url(), waitAvatarView, UiUtils.getDefaultAvatar(peerUser.getSex()));
                imageLoader.displayImage(peerUser.getAvatar_url(), userBgView);
            }

            nicknameView.setText(peerUser.getNickname());
            waitNicknameView.setText(peerUser.getNickname());

            // With no albums, the recycler keeps whatever adapter it already had.
            if(peerUser.getAlbums()!=null && peerUser.getAlbums().size()>0){
                recyclerView.setAdapter(albumAdapter=new AlbumAdapter(getContext(),peerUser.getAlbums()));
            }
        }
    }

    /**
     * 跳转评价界面
     */
    public void openEvaluate(){
        // Dismisses first, so the dialog closes even when the presenter does not allow an
        // evaluation.
        dismiss();
        if(!presenter.canEvaluate()){
            return;
        }

        // A current-user sex value of 0 opens UserEvaluateActivity and any other value opens
        // AnchorEvaluateActivity, both with the call id.
        if (presenter.getCurrentUser().getSex()==0){
            goTo(UserEvaluateActivity.class,voiceDialog.getId());
        }else {
            goTo(AnchorEvaluateActivity.class,voiceDialog.getId());
        }
    }

    /**
     * 语音拨打通知
     * @param dialog
     */
    public void onVoiceDialogPush(VoiceDialog dialog){
        Logger.debug("ansen","语音相关推送收到消息:"+dialog.getAction());
        // Pushes for a different call id are ignored. A matching push replaces the local object
        // completely before refreshState runs.
        if(voiceDialog.getId().equals(dialog.getId())){
            voiceDialog=dialog;
            refreshState();
        }
    }

    @Override
    public void onCallEnded() {
        // Stops the voice service and closes at once, without the end tone or the evaluation.
        stopCallService();
        dismiss();
    }

    @Override
    public void onCallAccepted() {
        // Sets the action locally so that refreshState reacts without waiting for a push.
        voiceDialog.setAction("accept");
        refreshState();
    }

    @Override
    public void onCallClosed() {
        voiceDialog.setAction("close");
        refreshState();
    }

    @Override
    public void onCallUpdated(VoiceDialog dialog) {
        // Only the action, channel and token are copied over; the id and the remaining fields stay
        // from the local object, and swapUserInfo then runs on it.
        voiceDialog.setAction(dialog.getAction());
        voiceDialog.setChannel_no(dialog.getChannel_no());
        voiceDialog.setToken(dialog.getToken());
        voiceDialog.swapUserInfo();
        // Tears down the cover preview and restores the static layout, taking the same steps as
        // showAcceptedState.
        if (videoView!=null){
            if (videoView.isPlaying()){
                videoView.pause();
            }
            videoView.release();
            videoView.setVisibility(View.INVISIBLE);
            rootLayout.setBackgroundResource(R.drawable.shape_call_bg);
            recyclerView.setVisibility(View.VISIBLE);
            notAppearView.setVisibility(View.VISIBLE);
            userBgView.setVisibility(View.VISIBLE);
        }
        refreshState();
    }

    /**
     * Maps the current action to a screen. The checks run in this order, and an action that
     * matches none of them changes nothing. Example: the action "reject" shows the description as
     * a toast, stops the voice service and dismisses.
     */
    private void refreshState(){
        Logger.debug("ansen","当前状态:"+voiceDialog.getAction());
        if(voiceDialog.isAccept()){//接听通话
            showAcceptedState();
        }else if(voiceDialog.isClose()){//通话结束
            stopCallService();
            // Close does not dismiss. The end tone plays once, and its completion in
            // audioPlayListener opens the evaluation, which dismisses.
            audioPlayer.play(getContext(), "audio/close.mp3", false);
        }else if(voiceDialog.isCancel()){//呼叫方取消
            // Cancel stops the ringtone itself; the reject and timeout branches leave that to the
            // release in onDetachedFromWindow.
            audioPlayer.stop();
            dismiss();
        }else if(TextUtils.equals(voiceDialog.getAction(),"reject")){//拒绝
            showToast(voiceDialog.getDescription());
            stopCallService();
            dismiss();
        }else if(voiceDialog.isCall()){//再次呼叫就刷新UI
            // A repeated call action rebuilds the ringing screen, which also replaces any running
            // preview.
            refreshCallUi();
        }else if(TextUtils.equals(voiceDialog.getAction(),"timeout")){//超时
            dismiss();
        }
    }

    /**
     * 已接通
     */
    private void showAcceptedState(){
        // Marks the presenter as connected, swaps to the in-call layout and drops the cover
        // preview. It then starts the voice service and only after that stops the ringtone.
        presenter.setCallConnected(true);
        waitAvatarView.setVisibility(View.GONE);
        waitNicknameView.setVisibility(View.GONE);
        answerView.setVisibility(View.GONE);
        callStateView.setVisibility(View.GONE);
        callLayout.setVisibility(View.INVISIBLE);
        diamondsView.setVisibility(View.INVISIBLE);
        inviteView.setVisibility(View.INVISIBLE);
        closeView.setVisibility(View.VISIBLE);
        functionLayout.setVisibility(View.VISIBLE);
        durationView.setVisibility(View.VISIBLE);
        nicknameView.setVisibility(View.VISIBLE);
        svgaAvatarView.setVisibility(View.VISIBLE);
        if (videoView!=null){
            videoView.release();
            videoView.setVisibility(View.INVISIBLE);
            rootLayout.setBackgroundResource(R.drawable.shape_call_bg);
            recyclerView.setVisibility(View.VISIBLE);
            notAppearView.setVisibility(View.VISIBLE);
            userBgView.setVisibility(View.VISIBLE);
        }
        startCallService();
        audioPlayer.stop();
    }

    /**
     * 接听
     */
    public void acceptCall(){
        // With microphone permission, the "accept" action is sent right away; the layout changes
        // later, through onCallAccepted or a push.
        if(EasyPermissions.hasPermissions(getContext(), Manifest.permission.RECORD_AUDIO)){
            presenter.updateCallAction(voiceDialog.getId(),"accept");
        }else {
            // 权限结果回调
            EasyPermissions.nextResultCallbacks=this;
            EasyPermissions.requestPermissions(activity,getContext().getString(R.string.rationale_audio),
                    122,Manifest.permission.RECORD_AUDIO);
        }
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_dialog_close:
                    // Hangs up without dismissing here.
                    presenter.hangUp(voiceDialog.getId());
                    break;
                case R.id.iv_dialog_narrow:
                    // Narrowing notifies the listener and closes the screen without hanging up;
                    // onDetachedFromWindow then releases the call only if VoiceService is not
                    // connected.
                    if (narrowListener != null) {
                        narrowListener.onDismiss();
                    }
                    dismiss();
                    break;
                case R.id.iv_gift://礼物按钮
                        // Creates a new GiftDialog on each tap and keeps it so that
                        // onDetachedFromWindow can close it.
                        giftDialog=new GiftDialog(getContext() ,presenter.getGiftReceiver(),1);
                        giftDialog.show();
                    break;
                case R.id.iv_answer://接听
                    acceptCall();
                    break;
                case R.id.iv_hang_up://挂断电话
                    // The caller always hangs up. The callee hangs up when VoiceService already
                    // holds a current dialog, and otherwise sends "reject".
                    if(isCaller){
                        presenter.hangUp(voiceDialog.getId());
                    }else if(VoiceService.getInstance().getCurrentDialog()!=null){
                        presenter.hangUp(voiceDialog.getId());
                    }else {
                        presenter.updateCallAction(voiceDialog.getId(),"reject");
                    }
                    break;
                case R.id.iv_speaker:
                    // Flips the selected state and sends the new value to the voice service; the
                    // Integer event 25 later resyncs it from VoiceService.
                    if(speakerView.isSelected()){
                        speakerView.setSelected(false);
                    }else {
                        speakerView.setSelected(true);
                    }
                    Logger.debug("ansen","传入的值:"+speakerView.isSelected());
                    notifySpeaker(speakerView.isSelected());
                    break;
                case R.id.iv_mute:
                    if (muteView.isSelected()){
                        muteView.setSelected(false);
                    }else {
                        muteView.setSelected(true);
                    }
                    Logger.debug("ansen","是否静音:"+muteView.isSelected());
                    notifyMute(muteView.isSelected());
                    break;
            }
        }
    };

    private AudioPlayer.OnCompleteCallback audioPlayListener = new AudioPlayer.OnCompleteCallback() {
        @Override
        public void onComplete(String fileName) {
           Logger.debug("ansen","文件播放完成:"+fileName);
            // Only these three tones react on completion; the looping ringtone is not handled
            // here.
            if(fileName.equals("audio/avchat_no_response.mp3")){
                dismiss();
            }else if(fileName.equals("audio/avchat_peer_reject.mp3")){
                dismiss();
            }else if(fileName.equals("audio/close.mp3")){//通话结束
               Logger.debug("ansen","结束语音通话 性别:"+presenter.getCurrentUser().getSex());
               openEvaluate();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Lets EasyPermissions dispatch the result to onPermissionsGranted or onPermissionsDenied
        // on this dialog.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Logger.error("ansen", "VoiceChatDialog onPermissionsGranted:" + requestCode + ":" + perms.size());
        // Sends the same request as the granted branch of acceptCall.
        presenter.updateCallAction(voiceDialog.getId(),"accept");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Subscribe
    public void onEventMainThread(CallDurationEvent event){
        // The TimeFormatter text goes into the same R.string.duration format used for the initial
        // "00:00".
        String time = TimeFormatter.formatDuration(event.getDuration());
        durationView.setText(getContext().getString(R.string.duration,time));
    }

    @Subscribe
    public void onEventMainThread(Integer state){
        // Only the value 25 is handled: the speaker and mute buttons are reset from the current
        // state of VoiceService.
        if(state.intValue()== 25){
            Logger.debug("ansen","isEnableSpeakerphone:"+VoiceService.getInstance().isSpeakerOn());
          speakerView.setSelected(VoiceService.getInstance().isSpeakerOn());
          muteView.setSelected(VoiceService.getInstance().isMuted());
        }
    }

    /**
     * Cleanup when the dialog leaves the window, which also happens after narrowing; each step
     * checks for a missing object first.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

        if(audioPlayer!=null){
            audioPlayer.release();
        }

        if (videoView!=null){
            videoView.release();
        }

        if(giftDialog!=null && giftDialog.isShowing()){
            giftDialog.dismiss();
        }

        // A call is released only while VoiceService is not connected, so a live call survives
        // narrowing.
        if(voiceDialog !=null && !VoiceService.getInstance().isConnected()){
            presenter.releaseCall(voiceDialog.getId());
        }
        Logger.debug("ansen","VoiceChatDialog onDetachedFromWindow");
    }

    public LinearLayout getGiftContainer() {
        return giftContainer;
    }

    /**
     * 启动语音服务
     */
    public void startCallService() {
        sendServiceCommand(7, false);
    }

    /**
     * 是否静音
     * @param muteStream
     */
    public void notifyMute(boolean muteStream) {
        sendServiceCommand(6, muteStream);
    }

    /**
     * 是否打开扬声器
     * @param speakerOn
     */
    public void notifySpeaker(boolean speakerOn) {
        sendServiceCommand(5, speakerOn);
    }

    /**
     * 停止语音通话
     */
    public void stopCallService() {
        sendServiceCommand(8, false);
    }

    /**
     * Builds an explicit Intent for the service class taken from the app config, and starts it
     * with the context from RuntimeData. Type 7 carries voiceDialog, 5 the speaker flag and 6 the
     * mute flag; 8 carries only the type, and flag is unused for 7 and 8. Example:
     * notifyMute(true) sends type 6 with mute_stream set to true.
     */
    public void sendServiceCommand(int type, boolean flag){
        Intent intent=new Intent();
        intent.setClass(RuntimeData.getInstance().getContext(), RuntimeData.getInstance().getAppConfig().service);
        if(type== 7){
            intent.putExtra("voiceCall", voiceDialog);
        }else if(type== 5){
            intent.putExtra("speaker",flag);
        }else if(type== 6){
            intent.putExtra("mute_stream",flag);
        }
        intent.putExtra("type",type);
        RuntimeData.getInstance().getContext().startService(intent);
    }

    public void setNarrowListener(CallDialogFragment.DismissListener narrowListener) {
        this.narrowListener = narrowListener;
    }

    /**
     * presenter is created once and reused, while imageLoader is replaced with a new
     * CountdownTimer on every call.
     */
    @Override
    public Presenter getPresenter() {
        if(presenter==null){
            presenter=new CallDialogPresenter(this);
        }
        imageLoader=new CountdownTimer(-1);
        return presenter;
    }
}
