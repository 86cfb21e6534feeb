/*
 * Records a voice clip, lets the user play it back, uploads it through AddAudioPresenter, and
 * returns the uploaded URL and duration as the activity result. A tap on the start panel asks for
 * the record permission, and a granted request toggles recording. Recording starts under transient
 * audio focus. When the recorder reports it is prepared, the counter is reset and the timer
 * Handler ticks once a second. A second tap, or the tick that reaches 30, calls finishRecording,
 * which keeps the file path and shows the result panel. recordedSeconds is shared by the timer,
 * the upload call and the result intent.
 */
package com.obvabex.banban.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ansen.chatinput.voice.AudioRecorder;
import com.ansen.chatinput.voice.VoicePlayer;
import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.app.util.FileUtil;
import com.app.util.Logger;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.AddAudioView;
import com.obvabex.banban.presenter.AddAudioPresenter;

import java.util.List;

/**
 * @describe 添加语音动态
 */
public class AddAudioActivity extends SimpleCoreActivity implements AddAudioView {

    /**
     * Message id for the one-second tick; removeMessages uses the same id to cancel any pending
     * tick.
     */
    private final int tickWhat = 1;
    /**
     * Each tick shows the count, adds one and posts the next tick a second later. Starting from 0,
     * the ticks show 0 through 29, the count becomes 30, and the following tick finishes the
     * recording without showing anything, about 30 seconds after start.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case tickWhat:
                    if (recordedSeconds == 30) {
                        finishRecording();
                    } else {
                        durationView.setText(recordedSeconds + "s");
                        durationSecondView.setText(recordedSeconds + "\"");
                        recordedSeconds++;
                        timerHandler.sendEmptyMessageDelayed(tickWhat, 1000);
                    }
                    break;
            }
        }
    };
    private AddAudioPresenter presenter;
    private AudioRecorder audioRecorder;
    private AudioManager audioManager;
    /**
     * 已录音多少
     */
    private int recordedSeconds;
    private LinearLayout startRecordLayout;
    //录制的音频长度
    private TextView durationView;
    private TextView clickRecordView;
    private TextView durationSecondView;
    private ImageView startAudioIcon;
    /**
     * 录音地址
     */
    private String audioPath;

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_top_left:
                    stopRecording();
                    finish();
                    break;
                case R.id.ll_start_record://开始或结束录制
                    // Rapid repeat taps are dropped. Every accepted tap goes through the
                    // permission request, and only a granted request reaches toggleRecording.
                    if (!DoubleUtils.isFastDoubleClick()) {
                        requestRecordPermission();
                    }
                    break;

                case R.id.rl_play://播放音频
                    if (TextUtils.isEmpty(audioPath)) {
                        return;
                    }
                    // One player is created on first playback and reused for later taps.
                    if (audioPlayer == null) {
                        audioPlayer = new VoicePlayer(playCallback);
                    }
                    Logger.log("appdebug", "播放地址:" + audioPath);
                    audioPlayer.play(AddAudioActivity.this, audioPath);
                    break;
                case R.id.iv_save: //保存
                // The save icon and the save text both upload the current path with the counted
                // seconds.
                case R.id.tv_save:
                    presenter.uploadAudio(audioPath, recordedSeconds);
                    break;
                // Closing the result panel restores the start panel. audioPath and recordedSeconds
                // keep their values until the next recording overwrites them.
                case R.id.iv_close:
                    findViewById(R.id.ll_start_record).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_audio_success).setVisibility(View.GONE);
                    clickRecordView.setText(R.string.click_record_duration_max_twenty);
                    durationView.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private VoicePlayer audioPlayer;
    private VoicePlayer.VoicePlayerListener playCallback = new VoicePlayer.VoicePlayerListener() {
        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayError(String message) {

        }

        @Override
        public void onPlayComplete() {
        }
    };
    /**
     * The timer starts only from onRecordPrepared, so the count runs once the recorder says it is
     * ready. An error is only logged, and the UI stays as it was.
     */
    private AudioRecorder.AudioRecorderListener recordCallback = new AudioRecorder.AudioRecorderListener() {
        @Override
        public void onRecordError(String message) {
            android.util.Log.i("appdebug", "111 录音出错");
        }

        @Override
        public void onRecordPrepared(String message) {
            android.util.Log.i("appdebug", "111 录音准备完成：" + message);
            durationView.setVisibility(View.VISIBLE);
            clickRecordView.setText(R.string.click_finish);
            startAudioIcon.setImageResource(R.mipmap.icon_click_finish_audio);
            // Reset before the first tick is sent, so a new recording starts its display at 0s.
            recordedSeconds = 0;
            timerHandler.sendEmptyMessage(tickWhat);
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_audio);
        super.onCreateContent(savedInstanceState);
        startRecordLayout = (LinearLayout) findViewById(R.id.ll_start_record);
        durationView = (TextView) findViewById(R.id.tv_duration);
        clickRecordView = (TextView) findViewById(R.id.tv_click_record);
        durationSecondView = (TextView) findViewById(R.id.tv_duration_second);
        startAudioIcon = (ImageView) findViewById(R.id.iv_start_audio);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The recorder writes under the app storage directory; its listener is attached later in
        // addViewAction.
        audioRecorder = AudioRecorder.getInstance(FileUtil.getStorageDir());
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, actionClickListener);
        setTitle(R.string.audio_message);
        startRecordLayout.setOnClickListener(actionClickListener);
        audioRecorder.setListener(recordCallback);

        findViewById(R.id.iv_close).setOnClickListener(actionClickListener);
        findViewById(R.id.iv_save).setOnClickListener(actionClickListener);
        findViewById(R.id.tv_save).setOnClickListener(actionClickListener);
        findViewById(R.id.rl_play).setOnClickListener(actionClickListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopRecording();
    }

    /**
     * Used by the title back icon and by the back key. It stops the recorder, cancels the pending
     * tick and gives up audio focus, but unlike finishRecording it does not keep the file path.
     */
    public void stopRecording() {
        if (audioRecorder != null) {
            audioRecorder.stop();
        }
        timerHandler.removeMessages(tickWhat);
        audioManager.abandonAudioFocus(null);
    }

    /**
     * 申请录音权限
     */
    public void requestRecordPermission() {
        // The rationale string is shown if the user must be asked again; a grant ends in
        // onPermissionsGranted.
        requestPermissions(PERMS_REQUEST_CODE, new String[]{
                        Manifest.permission.RECORD_AUDIO},
                R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        //开始or结束录音
        toggleRecording();
    }

    private void toggleRecording() {
        // The same start panel both starts and finishes a recording, depending on the recorder's
        // state.
        if (audioRecorder.isRecording()) {
            finishRecording();
        } else {
            // Recording starts only when transient audio focus is granted; otherwise the tap does
            // nothing. The null listener means focus changes are not reported. stopRecording and
            // finishRecording give the focus back.
            if (audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioRecorder.start();
            }
        }
    }

    /**
     * Reached from a second tap or from the tick that hits 30. It keeps the file path for play and
     * save, stops the recorder and the timer, releases focus, then swaps the start panel for the
     * result panel.
     */
    private void finishRecording() {
        audioPath = audioRecorder.getFilePath();
        audioRecorder.stop();
        timerHandler.removeMessages(tickWhat);
        audioManager.abandonAudioFocus(null);
        startAudioIcon.setImageResource(R.mipmap.icon_click_start_audio);
        findViewById(R.id.ll_start_record).setVisibility(View.GONE);
        findViewById(R.id.rl_audio_success).setVisibility(View.VISIBLE);
    }

    /**
     * Called after a successful upload. It hands back the URL under "fileUrl" and the counted
     * seconds under "duration" with RESULT_OK, then closes.
     */
    @Override
    public void returnAudioResult(String fileUrl) {
        Intent intent = new Intent();
        intent.putExtra("fileUrl", fileUrl);
        intent.putExtra("duration", recordedSeconds);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Lazily creates one AddAudioPresenter and returns it on every later call.
     */
    @Override
    protected Presenter getPresenter() {
        if (presenter == null) {
            presenter = new AddAudioPresenter(this);
        }
        return presenter;
    }

}
