/*
 * Shows a greeting dialog that cannot be cancelled. A radio group switches between two panels:
 * sending a private message and inviting a talk. The private message can be typed text or a
 * recorded voice clip. The voice toggle swaps the text box for the record button. A finished
 * recording replaces both with a playable duration label until the clip is deleted. The send
 * button prefers a recorded clip over typed text and passes the choice to SayHelloPresenter.
 * onBatchSent replaces this dialog with GroupSendSuccessDialog, and onVoiceCall opens
 * VoiceWaitDialog on the current activity.
 */
package com.obvabex.banban.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ansen.chatinput.voice.VoiceButton;
import com.ansen.chatinput.voice.VoicePlayer;
import com.app.dialog.BaseDialog;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.Batch;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.Presenter;
import com.app.util.FileUtil;
import com.app.util.Logger;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.iview.SayHelloView;
import com.obvabex.banban.presenter.SayHelloPresenter;

/**
 * 方法作用：打招呼对话框
 */
public class SayHelloDialog extends BaseDialog implements SayHelloView {
    private SayHelloPresenter presenter;
    private ImageView voiceToggle;      //语音开关
    private VoiceButton voiceButton;    //语音按钮
    private EditText contentInput;      //内容输入
    /**
     * Kept so the recorder can ask MainActivity for the record permission.
     */
    private Activity activity;
    //音频播放
    private VoicePlayer voicePlayer;
    /**
     * A non-empty value means a clip is ready, and that alone decides whether the send button
     * sends voice. Deleting the clip sets it to an empty string.
     */
    private String voicePath;
    /**
     * Whole seconds of the last recording, never less than 1.
     */
    private long voiceSeconds;
    private TextView durationText;
    private OnInvitationTalkListener inviteTalkListener;

    public SayHelloDialog(Activity activity) {
        this(activity, R.style.base_dialog);
    }

    public SayHelloDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        setContentView(R.layout.dialog_say_hello);
        Window window = getWindow();
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        // Both cancel paths are off, so the dialog closes through iv_close or after a send or call
        // result.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        voiceToggle = (ImageView) findViewById(R.id.iv_voice);
        voiceToggle.setOnClickListener(clickListener);
        voiceButton = (VoiceButton) findViewById(R.id.btn_voice);
        contentInput = (EditText) findViewById(R.id.et_content);
        // Called during construction so the dialog opens in text mode with the input focused and
        // the keyboard asked for.
        showKeyboard();
        contentInput.setOnClickListener(clickListener);
        durationText = (TextView) findViewById(R.id.tv_duration);
        durationText.setOnClickListener(clickListener);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(radioListener);
        findViewById(R.id.iv_close).setOnClickListener(clickListener);
        findViewById(R.id.tv_start_group_send).setSelected(true);
        findViewById(R.id.tv_start_group_send).setOnClickListener(clickListener);
        findViewById(R.id.iv_voice_close).setOnClickListener(clickListener);
        findViewById(R.id.iv_invitation_talk).setOnClickListener(clickListener);
        findViewById(R.id.tv_invitation_talk).setOnClickListener(clickListener);
        //初始化语音
        voiceButton.init(FileUtil.getVoiceDir(), 2);
        voiceButton.setVoiceListener(voiceRecordListener);

    }

    /**
     * Forwards straight to the presenter without reading the text box or the recorded clip.
     */
    public void sendGreeting() {
        presenter.sendGreeting();
    }

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_voice: {
                    // The toggle's selected state means voice mode is showing, so a tap switches
                    // to the other mode.
                    if (voiceToggle.isSelected()) {
                        //显示键盘
                        showTextMode();
                    } else {
                        //显示录音
                        showVoiceMode();
                    }
                    break;
                }
                case R.id.iv_invitation_talk:
                case R.id.tv_invitation_talk: {
                    // A second tap in quick succession is ignored, so the invite listener is not
                    // called twice.
                    if (com.luck.picture.lib.tools.DoubleUtils.isFastDoubleClick()) {
                        return;
                    }
                    if (inviteTalkListener != null) {
                        inviteTalkListener.onInvitationTalk();
                    }
                    break;
                }
                // Tapping the input returns to text mode. This restores the focusability that
                // hideKeyboard turned off.
                case R.id.et_content: {
                    Log.i("devlog", "输入框点击");
                    showTextMode();
                    break;
                }
                case R.id.tv_start_group_send: {
                    // Sending works only while the private message panel is visible; with the
                    // invite panel shown, the tap is ignored.
                    if (findViewById(R.id.ll_send_private_message).getVisibility() != View.VISIBLE) {
                        return;
                    }
                    // A recorded clip takes priority. If the user recorded a clip and also typed
                    // text, only the voice greeting is sent.
                    if (!TextUtils.isEmpty(voicePath)) {
                        //音频发送
                        presenter.sendVoiceGreeting(voicePath, voiceSeconds);
                        return;
                    }

                    String text = contentInput.getText().toString();

                    if (!TextUtils.isEmpty(text)) {
                        presenter.sendTextGreeting(text);
                        return;
                    }
                    // Reached only when there is no clip and the text is empty.
                    showToast(R.string.please_input_group_send_content);

                    break;
                }
                case R.id.iv_close: {
                    dismiss();
                    break;
                }
                case R.id.tv_duration: {
                    //音频播放
                    if (voicePlayer == null) {
                        // The player is created on the first play and reused for later plays of
                        // the current clip.
                        voicePlayer = new VoicePlayer(voicePlayerListener);
                    }
                    Logger.log("devlog", "播放地址:" + voicePath);
                    voicePlayer.play(getContext(), voicePath);
                    break;
                }
                case R.id.iv_voice_close: {
                    //删除语音
                    voicePath = "";
                    findViewById(R.id.ll_show_voice).setVisibility(View.GONE);
                    voiceToggle.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    };

    /**
     * 音频播放
     */
    private VoicePlayer.VoicePlayerListener voicePlayerListener = new VoicePlayer.VoicePlayerListener() {
        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPlayError(String msg) {

        }

        @Override
        public void onPlayComplete() {

        }
    };

    /**
     * 音频录制
     */
    private VoiceButton.VoiceRecordListener voiceRecordListener = new VoiceButton.VoiceRecordListener() {
        @Override
        public void onRecordStart(String voicePath) {

        }

        @Override
        public void onRecordFinished(String voicePath, long time) {
            Logger.log("devlog", "文件路径:" + voicePath);
            SayHelloDialog.this.voicePath = voicePath;
            // The time is in milliseconds and is cut down to whole seconds, with at least 1. For
            // example, 3500 gives 3, 800 gives 1, and exactly 1000 also gives 1 because the test
            // is strictly greater than.
            voiceSeconds = time > 1000 ? (time / 1000) : 1;
            durationText.setText(voiceSeconds + "\"");
            // Shows the clip label and hides the toggle and record button until the clip is
            // deleted.
            findViewById(R.id.ll_show_voice).setVisibility(View.VISIBLE);
            voiceToggle.setVisibility(View.GONE);
            voiceButton.setVisibility(View.GONE);
        }

        @Override
        public void onRecordError(String msg) {

        }

        @Override
        public void onRecordCancel() {

        }

        @Override
        public boolean requestRecordPermission() {
            Logger.log("devlog", "activity:" + activity);
            // Only MainActivity can ask for the permission. With any other activity, or none, the
            // recorder is told the permission is not granted.
            if (activity != null && activity instanceof MainActivity) {
                return ((MainActivity) activity).requestRecordPermission();
            }
            return false;
        }
    };

    /**
     * 切换发送私信、邀请聊天
     */
    private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Shows one panel and hides the other, and the send button checks which one is
            // visible.
            switch (checkedId) {
                case R.id.rb_send_private_message: {
                    //发送私信
                    findViewById(R.id.ll_send_private_message).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_invitation_talk).setVisibility(View.GONE);
                    break;
                }
                case R.id.rb_invitation_talk: {
                    //邀请通话
                    findViewById(R.id.ll_send_private_message).setVisibility(View.GONE);
                    findViewById(R.id.ll_invitation_talk).setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    };

    /**
     * Replaces any earlier listener. If none is set, invite taps do nothing.
     */
    public void setInviteTalkListener(OnInvitationTalkListener inviteTalkListener) {
        this.inviteTalkListener = inviteTalkListener;
    }

    public interface OnInvitationTalkListener {

        void onInvitationTalk();
    }

    /**
     * 显示语音
     */
    private void showVoiceMode() {
        voiceButton.setVisibility(View.VISIBLE);
        contentInput.setVisibility(View.GONE);
        voiceToggle.setSelected(true);
        hideKeyboard();
    }

    /**
     * 显示键盘
     */
    private void showTextMode() {
        voiceButton.setVisibility(View.GONE);
        contentInput.setVisibility(View.VISIBLE);
        voiceToggle.setSelected(false);
        showKeyboard();
    }


    /**
     * 显示软键盘
     */
    private void showKeyboard() {
        Log.i("devlog", "显示软键盘");
        // Focusability is turned back on before requesting focus, because hideKeyboard turns it
        // off and a view that cannot take focus would not get it.
        contentInput.setFocusable(true);
        contentInput.setFocusableInTouchMode(true);
        contentInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(contentInput, 0);
    }

    /**
     * 关闭软键盘
     */
    public void hideKeyboard() {
        // Turning off focusability also keeps the text box from taking focus back while voice mode
        // is showing.
        contentInput.setFocusable(false);
        contentInput.setFocusableInTouchMode(false);
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
    }


    @Override
    public void onBatchSent(Batch batch) {
        dismiss();
        new GroupSendSuccessDialog(getContext(), batch).show();
    }

    @Override
    public void onVoiceCall(VoiceDialog voiceDialog) {
        dismiss();
        // The wait dialog is attached to the app's current activity rather than this dialog's
        // context. If there is no current activity, nothing is shown after the dismiss.
        AppCompatActivity currentActivity = RuntimeData.getInstance().getCurrentActivity();
        if (currentActivity == null)
            return;
        new VoiceWaitDialog(currentActivity, voiceDialog).show();
    }

    @Override
    public Presenter getPresenter() {
        // Creates the presenter only once and returns the same instance on later calls.
        if (presenter == null) {
            presenter = new SayHelloPresenter(this);
        }
        return presenter;
    }

}
