/*
 * Runs the full-screen voice call screen for one call passed in as a VoiceDialog, covering both
 * the ringing stage and the connected stage. onCreate reads the call from the arguments,
 * onCreateView wires the views, and bindCallData works out which side the user is on and fills in
 * the other party. CallDialogPresenter reports call changes through the CallDialogView callbacks,
 * which store the new action on the shared voiceDialog and let onActionChanged switch the screen.
 * Speaker, mute, start and end go to the call service as typed Intents, while EventBus delivers
 * duration ticks and speaker/mute state.
 */
package com.obvabex.banban.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.controller.DataCallback;
import com.app.fragment.BaseDialogFragment;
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
import com.obvabex.banban.adapter.AlbumAdapter;
import com.obvabex.banban.app.VoiceService;
import com.obvabex.banban.iview.CallDialogView;
import com.obvabex.banban.event.CallDurationEvent;
import com.obvabex.banban.dialog.GiftDialog;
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

public class CallDialogFragment extends BaseDialogFragment implements CallDialogView, EasyPermissions.PermissionCallbacks {
    private View                           rootView;
    private CallDialogPresenter            presenter;
    private AudioPlayer audioPlayer;
    /***
     * Callback handed to the audio player
     */
    private AudioPlayer.OnCompleteCallback audioListener = new AudioPlayer.OnCompleteCallback() {
        @Override
        public void onComplete(String fileName) {
            if (TextUtils.equals(fileName, "audio/close.mp3")) {
                dismiss();
            }
        }
    };
    /**
     * The other party in the call: the receiver when the user placed the call, the sender
     * otherwise, as chosen in bindCallData.
     */
    private User        peer;
    /**
     * Shared call state: the callbacks overwrite its action and onActionChanged reads it, so it
     * must be set from the arguments before onCreateView runs.
     */
    private VoiceDialog voiceDialog;
    private TextView    tvCallState, tvWaitNickname, tvNickname, tvDiamondsMinute, tvDuration, tvInviteCall, tvNotAppearTip;
    private ImageView   ivWaitAvatar, ivUserBg;
    private View ivAnswer, ivDialogClose, llCall, llFunction, ivSpeaker, ivMute;
    private   RecyclerView              albumList;
    private   AlbumAdapter              albumAdapter;
    private   RelativeLayout            rlRoot;
    private   LinearLayout              llGiftParent;
    private   GiftDialog                giftDialog;
    private   DismissListener           dismissListener;
    private   SVGAImageView             avatarSvga;
    private   SVGAParser                svgaParser;
    /**
     * Once the avatar frame animation is parsed, puts the peer's avatar bitmap into the dynamic
     * slot "img_338" and starts playback. If the bitmap fails to load, the default avatar for the
     * peer's sex is decoded instead; nothing happens if peer is still null.
     */
    private   SVGAParser.ParseCompletion svgaCallback = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(final SVGAVideoEntity videoItem) {
            if (peer == null) {
                return;
            }
            imageLoader.loadBitmap(peer.getAvatar_url(), new DataCallback<Bitmap>() {
                @Override
                public void dataCallback(Bitmap avatar) {
                    if (avatar == null) {
                        avatar = BitmapFactory.decodeResource(avatarSvga.getResources(), UiUtils.getDefaultAvatar(peer.getSex()));
                    }
                    SVGADynamicEntity entity = new SVGADynamicEntity();
                    entity.setDynamicImage(avatar, "img_338");
                    avatarSvga.setImageDrawable(new SVGADrawable(videoItem, entity));
                    avatarSvga.startAnimation();
                }
            });
        }

        @Override
        public void onError() {
            Logger.debug("jdoe", "svga parse error");
        }
    };
    /**
     * Created in createPresenter and used here to load images for the waiting avatar, the
     * background and the animation slot.
     */
    private   CountdownTimer            imageLoader;
    private   FullScreenIjkVideoView    videoView;
    /**
     * Routes every button of the dialog: most actions go through the presenter using the call id,
     * while speaker and mute go straight to the service.
     */
    private   View.OnClickListener      clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_dialog_close:
                    presenter.hangUp(voiceDialog.getId());
                    break;
                case R.id.iv_dialog_narrow:
                    // Narrowing only closes this screen without hanging up; onDestroyView still
                    // releases the call if the service is not connected.
                    dismiss();
                    break;
                case R.id.iv_gift:
                    giftDialog = new GiftDialog(getContext(), presenter.getGiftReceiver(), 1);
                    giftDialog.show();
                    break;
                // Accepting needs microphone access; without it the permission is requested first,
                // and onPermissionsGranted sends the accept afterwards.
                case R.id.iv_answer:
                    if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.RECORD_AUDIO)) {
                        presenter.updateCallAction(voiceDialog.getId(), "accept");
                    } else {
                        EasyPermissions.requestPermissions(CallDialogFragment.this, getString(R.string.rationale_audio), 122, Manifest.permission.RECORD_AUDIO);
                    }
                    break;
                case R.id.iv_hang_up:
                    // An outgoing call, or one the service already holds, is ended with hangUp; an
                    // incoming call that was never connected is refused with "reject" instead.
                    if (outgoing || VoiceService.getInstance().getCurrentDialog() != null) {
                        presenter.hangUp(voiceDialog.getId());
                    } else {
                        presenter.updateCallAction(voiceDialog.getId(), "reject");
                    }
                    break;
                case R.id.iv_speaker:
                    // The selected state is flipped first and then sent, so the button and the
                    // service request always agree; for example, tapping an unselected speaker
                    // button sends speaker=true.
                    ivSpeaker.setSelected(!ivSpeaker.isSelected());
                    sendToService(5, ivSpeaker.isSelected());
                    break;
                case R.id.iv_mute:
                    ivMute.setSelected(!ivMute.isSelected());
                    sendToService(6, ivMute.isSelected());
                    break;
            }
        }
    };
    /**
     * True when the current user sent the call; decides between hang-up and reject and which
     * side's layout is shown.
     */
    private   boolean                   outgoing;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_call_dialog, null);
        // Registered here and unregistered in onDestroyView, so events only arrive while the views
        // exist.
        EventBus.getDefault().register(this);
        audioPlayer = new AudioPlayer();
        audioPlayer.setCompletionCallback(audioListener);
        rlRoot = rootView.findViewById(R.id.rl_root);
        llGiftParent = rootView.findViewById(R.id.ll_gift_parent);
        ivAnswer = rootView.findViewById(R.id.iv_answer);
        tvCallState = rootView.findViewById(R.id.tv_call_state);
        ivDialogClose = rootView.findViewById(R.id.iv_dialog_close);
        ivDialogClose.setOnClickListener(clickListener);
        ivWaitAvatar = rootView.findViewById(R.id.iv_wait_avatar);
        tvWaitNickname = rootView.findViewById(R.id.tv_wait_nickname);
        tvNickname = rootView.findViewById(R.id.tv_nickname);
        ivUserBg = rootView.findViewById(R.id.iv_user_bg);
        tvDiamondsMinute = rootView.findViewById(R.id.tv_diamonds_minute);
        tvInviteCall = rootView.findViewById(R.id.tv_invite_you_make_voice_call);
        tvNotAppearTip = rootView.findViewById(R.id.tv_not_appear_pornography);
        rootView.findViewById(R.id.iv_dialog_narrow).setOnClickListener(clickListener);
        llCall = rootView.findViewById(R.id.ll_call);
        llFunction = rootView.findViewById(R.id.ll_function);
        rootView.findViewById(R.id.iv_gift).setOnClickListener(clickListener);
        albumList = rootView.findViewById(R.id.recyclerView);
        albumList.setItemAnimator(null);
        albumList.setHasFixedSize(true);
        albumList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        tvDuration = rootView.findViewById(R.id.tv_duration);
        // Starts the duration label at zero until the first CallDurationEvent arrives.
        tvDuration.setText(getString(R.string.duration, "00:00"));
        rootView.findViewById(R.id.iv_hang_up).setOnClickListener(clickListener);
        ivAnswer.setOnClickListener(clickListener);
        ivSpeaker = rootView.findViewById(R.id.iv_speaker);
        ivSpeaker.setOnClickListener(clickListener);
        ivMute = rootView.findViewById(R.id.iv_mute);
        ivMute.setOnClickListener(clickListener);
        avatarSvga = rootView.findViewById(R.id.svga_avatar);
        this.rootView = rootView;
        // bindCallData needs rootView, every view looked up above, presenter and imageLoader, so
        // it must stay after the lookups.
        bindCallData();
        return this.rootView;
    }

    /**
     * Chooses the side by comparing the sender id with the current user id. Equal ids mean the
     * user placed the call, so peer is the receiver and only hang-up is shown; otherwise peer is
     * the sender and both answer and hang-up are shown. It then enters the connected layout or
     * loops the connecting sound, and fills in avatar, nickname, albums and animation from peer.
     * onActionChanged runs it again when the action becomes a call.
     */
    private void bindCallData() {
        peer = voiceDialog.getReceiver();
        outgoing = TextUtils.equals(voiceDialog.getSender().getId(), presenter.getCurrentUser().getId());
        Logger.debug("jdoe", "isCall:" + outgoing);
        if (!outgoing) {
            rootView.findViewById(R.id.iv_answer).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_hang_up).setVisibility(View.VISIBLE);
            peer = voiceDialog.getSender();
            ivAnswer.setVisibility(View.VISIBLE);
            tvCallState.setText(R.string.invite_voice_call);
            // For an incoming call from a peer with sex value 0, the per-minute diamond price is
            // shown when there is no cover video or the call is already accepted; otherwise the
            // cover video plays behind the screen.
            if (peer.getSex() == 0) {
                if (TextUtils.isEmpty(peer.getCover_video_url()) || TextUtils.equals(voiceDialog.getAction(), "accept")) {
                    Logger.debug("jdoe", "该用户没有上传视频");
                    tvDiamondsMinute.setVisibility(View.VISIBLE);
                    tvDiamondsMinute.setText(getString(R.string.diamonds_minute, voiceDialog.getDialog_price_diamond_per_minute()));
                } else {
                    Logger.debug("jdoe", "" + peer.getCover_video_url());
                    ivUserBg.setVisibility(View.GONE);
                    rlRoot.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    albumList.setVisibility(View.INVISIBLE);
                    tvNotAppearTip.setVisibility(View.INVISIBLE);
                    tvCallState.setVisibility(View.INVISIBLE);
                    // A rebind can reach here with a video already playing, so the old player is
                    // released before a new one replaces it.
                    if (videoView != null) {
                        videoView.release();
                    }
                    videoView = new FullScreenIjkVideoView(getContext());
                    // Sets up looping, center-cropped, locked and muted playback attached to the
                    // root view, with single-tap handling turned off on its controller.
                    PlayerConfig playerConfig = new PlayerConfig.Builder().setLooping().build();
                    videoView.setPlayerConfig(playerConfig);
                    FullScreenController controller = new FullScreenController(getContext());
                    controller.setSingleTapUp(false);
                    videoView.setVideoController(controller);
                    videoView.setRootView((ViewGroup) rootView);
                    videoView.setScreenScale(BaseIjkVideoView.SCREEN_SCALE_CENTER_CROP);
                    videoView.setLock(true);
                    videoView.setUrl(peer.getCover_video_url());
                    videoView.start();
                    videoView.setMute(true);
                }
            }
            tvInviteCall.setVisibility(View.VISIBLE);
        } else {
            tvCallState.setText(R.string.wait_other_party_accept);
            tvCallState.setVisibility(View.VISIBLE);
            tvInviteCall.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.iv_answer).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_hang_up).setVisibility(View.VISIBLE);
        }
        if (voiceDialog.isAccept()) {
            startConnected();
        } else {
            // true loops the ringing sound; startConnected stops it once the call connects.
            audioPlayer.play(getContext(), "audio/avchat_connecting.mp3", true);
        }
        if (peer != null) {
            presenter.loadUserInfo(peer.getId());
            svgaParser = new SVGAParser(getActivity());
            svgaParser.parse("dialog_avatar_bg.svga", svgaCallback);
            // Sets the default avatar first, so the view is not blank while the remote image loads
            // or when the peer has no avatar URL.
            ivWaitAvatar.setImageResource(UiUtils.getDefaultAvatar(peer.getSex()));
            if (!TextUtils.isEmpty(peer.getAvatar_url())) {
                imageLoader.displayImage(peer.getAvatar_url(), ivWaitAvatar, UiUtils.getDefaultAvatar(peer.getSex()));
                imageLoader.displayImage(peer.getAvatar_url(), ivUserBg);
            }
            tvNickname.setText(peer.getNickname());
            tvWaitNickname.setText(peer.getNickname());
            // When the peer has no albums, the album list keeps whatever adapter it had before.
            if (peer.getAlbums() != null && peer.getAlbums().size() > 0) {
                albumList.setAdapter(albumAdapter = new AlbumAdapter(getContext(), peer.getAlbums()));
            }
        }
    }

    @Override
    public void onCallEnded() {
        sendCallEnd();
        dismiss();
    }

    @Override
    public void onCallAccepted() {
        voiceDialog.setAction("accept");
        onActionChanged();
    }

    @Override
    public void onCallClosed() {
        voiceDialog.setAction("close");
        onActionChanged();
    }

    @Override
    public void onCallUpdated(VoiceDialog voiceDialog) {
        // Copies action, channel number and token from the server copy into the shared voiceDialog
        // instead of replacing it, then calls swapUserInfo on it. Any cover video is stopped, and
        // the normal background, albums, tip and user image come back before the new action is
        // handled.
        this.voiceDialog.setAction(voiceDialog.getAction());
        this.voiceDialog.setChannel_no(voiceDialog.getChannel_no());
        this.voiceDialog.setToken(voiceDialog.getToken());
        this.voiceDialog.swapUserInfo();
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            videoView.release();
            videoView.setVisibility(View.INVISIBLE);
            rlRoot.setBackgroundResource(R.drawable.shape_call_bg);
            albumList.setVisibility(View.VISIBLE);
            tvNotAppearTip.setVisibility(View.VISIBLE);
            ivUserBg.setVisibility(View.VISIBLE);
        }
        onActionChanged();
    }

    /***
     * 根据action更新UI
     */
    private void onActionChanged() {
        // Checks the action in a fixed order. isAccept enters the connected layout; isClose
        // signals the end and plays the closing sound, whose completion dismisses; isCancel stops
        // sound and dismisses; "reject" shows the server description and ends; isCall rebinds the
        // screen; "timeout" dismisses. Any other action leaves the screen as it is.
        Logger.debug("jdoe", voiceDialog.getAction() + "");
        if (voiceDialog.isAccept()) {
            startConnected();
        } else if (voiceDialog.isClose()) {
            sendCallEnd();
            audioPlayer.play(getContext(), "audio/close.mp3", false);
        } else if (voiceDialog.isCancel()) {
            audioPlayer.stop();
            dismiss();
        } else if (TextUtils.equals(voiceDialog.getAction(), "reject")) {
            showToast(voiceDialog.getDescription());
            sendCallEnd();
            dismiss();
        } else if (voiceDialog.isCall()) {
            bindCallData();
        } else if (TextUtils.equals(voiceDialog.getAction(), "timeout")) {
            dismiss();
        }
    }

    /***
     * invoke when the call is connected
     */
    private void startConnected() {
        // Marks the presenter connected, then swaps the waiting views for the in-call views.
        // bindCallData also calls this directly when the call is already accepted on arrival.
        presenter.setCallConnected(true);
        ivWaitAvatar.setVisibility(View.GONE);
        tvWaitNickname.setVisibility(View.GONE);
        ivAnswer.setVisibility(View.GONE);
        tvCallState.setVisibility(View.GONE);
        llCall.setVisibility(View.INVISIBLE);
        tvDiamondsMinute.setVisibility(View.INVISIBLE);
        tvInviteCall.setVisibility(View.INVISIBLE);
        ivDialogClose.setVisibility(View.VISIBLE);
        llFunction.setVisibility(View.VISIBLE);
        tvDuration.setVisibility(View.VISIBLE);
        tvNickname.setVisibility(View.VISIBLE);
        avatarSvga.setVisibility(View.VISIBLE);
        // The cover video only plays while ringing, so it is released here and the normal
        // background restored.
        if (videoView != null) {
            videoView.release();
            videoView.setVisibility(View.INVISIBLE);
            rlRoot.setBackgroundResource(R.drawable.shape_call_bg);
            albumList.setVisibility(View.VISIBLE);
            tvNotAppearTip.setVisibility(View.VISIBLE);
            ivUserBg.setVisibility(View.VISIBLE);
        }
        // Tells the service to start with the full call attached, then silences the connecting
        // loop.
        sendCallStart();
        audioPlayer.stop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen light theme without a title bar; the screen is kept on for the life
        // of the dialog, and onDestroyView clears the flag.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Requires a Serializable VoiceDialog under "voiceCall" in the arguments; every other
        // method reads this field.
        voiceDialog = (VoiceDialog) getArguments().getSerializable("voiceCall");
    }

    @Override
    public void show(FragmentManager manager, @Nullable String tag) {
        Logger.debug("jdoe", "show tag:" + tag);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(CallDialogFragment.this, tag);
        // commitAllowingStateLoss lets a call screen show even after the activity has saved its
        // state, where commit would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public Presenter createPresenter() {
        // The presenter is created once and kept, while imageLoader is replaced on every call.
        if (presenter == null) {
            presenter = new CallDialogPresenter(this);
        }
        imageLoader = new CountdownTimer(-1);
        return presenter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Logger.error("jdoe", "CallDialog onPermissionsGranted:" + requestCode + ":" + perms.size());
        // Sends the accept for any granted request code, since the answer button makes the only
        // permission request in this class.
        presenter.updateCallAction(voiceDialog.getId(), "accept");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Subscribe
    public void onEventMainThread(CallDurationEvent event) {
        // Formats the duration from the event and places it in the same duration string that
        // started at "00:00".
        String duration = TimeFormatter.formatDuration(event.getDuration());
        tvDuration.setText(getString(R.string.duration, duration));
    }

    @Subscribe
    public void onEventMainThread(Integer type) {
        // Only the value 25 is handled: it reloads the speaker and mute selection from
        // VoiceService, so the buttons match the service's state. Other posted Integer values are
        // ignored.
        if (type.intValue() == 25) {
            Logger.debug("jdoe", "isEnableSpeakerphone:" + VoiceService.getInstance().isSpeakerOn());
            ivSpeaker.setSelected(VoiceService.getInstance().isSpeakerOn());
            ivMute.setSelected(VoiceService.getInstance().isMuted());
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters first so no event touches views being torn down, then clears keep-screen-on
        // and frees audio, video and the gift dialog.
        EventBus.getDefault().unregister(this);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        if (videoView != null) {
            videoView.release();
        }
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }
        // If the service never connected the call, the presenter releases it by id, so closing the
        // screen leaves no pending call.
        if (voiceDialog != null && !VoiceService.getInstance().isConnected()) {
            presenter.releaseCall(voiceDialog.getId());
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        Logger.debug("jdoe", "CallDialogFragment onDestroyView");
        super.onDestroyView();
    }

    public interface DismissListener {
        void onDismiss();
    }

    public void sendCallStart() {
        sendToService(7, false);
    }

    public void sendCallEnd() {
        sendToService(8, false);
    }

    /**
     * Builds an explicit Intent for the service class taken from the app config and starts it
     * through the RuntimeData context, not the fragment's. Every Intent carries "type": type 7
     * adds the whole call under "voiceCall", 5 adds "speaker" and 6 adds "mute_stream". Other
     * types, such as 8, carry nothing else, and enabled is ignored for them.
     */
    public void sendToService(int type, boolean enabled) {
        Intent intent = new Intent();
        intent.setClass(RuntimeData.getInstance().getContext(), RuntimeData.getInstance().getAppConfig().service);
        if (type == 7) {
            intent.putExtra("voiceCall", voiceDialog);
        } else if (type == 5) {
            intent.putExtra("speaker", enabled);
        } else if (type == 6) {
            intent.putExtra("mute_stream", enabled);
        }
        intent.putExtra("type", type);
        RuntimeData.getInstance().getContext().startService(intent);
    }

}
