// Stand-in for the ChatInput library's VoiceButton (library not served by any registry): hold to record a voice
// message, slide up to cancel, release to finish.
package com.ansen.chatinput.voice;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

public class VoiceButton extends Button {

    public interface VoiceRecordListener {

        void onRecordStart(String voicePath);

        /**
         * time: length of the recording in milliseconds
         */
        void onRecordFinished(String voicePath, long time);

        void onRecordError(String msg);

        void onRecordCancel();

        /**
         * Asked before each recording; true means the permission is being requested, so no recording starts.
         */
        boolean requestRecordPermission();
    }

    private CharSequence idleText;
    private String dir;
    private int minSeconds;
    private VoiceRecordListener listener;
    private AudioRecorder recorder;
    private boolean recording;
    private boolean canceling;
    private long startTime;
    private float startY;

    public VoiceButton(Context context) {
        this(context, null);
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleText = TextUtils.isEmpty(getText()) ? "按住 说话" : getText();
        setText(idleText);
    }

    /**
     * dir: where the recordings go; minSeconds: shorter recordings are dropped as errors.
     */
    public void init(String dir, int minSeconds) {
        this.dir = dir;
        this.minSeconds = minSeconds;
    }

    public void setVoiceListener(VoiceRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null && listener.requestRecordPermission()) {
                    return true;
                }
                startY = event.getY();
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    canceling = startY - event.getY() > 50 * getResources().getDisplayMetrics().density;
                    setText(canceling ? "松开手指，取消发送" : "松开 结束");
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (recording) {
                    finishRecording(canceling);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    finishRecording(true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startRecording() {
        if (dir == null) {
            init(getContext().getFilesDir().getAbsolutePath() + "/voice", 1);
        }
        canceling = false;
        recorder = AudioRecorder.getInstance(dir);
        recorder.setListener(new AudioRecorder.AudioRecorderListener() {
            @Override
            public void onRecordError(String message) {
                if (listener != null) {
                    listener.onRecordError(message);
                }
            }

            @Override
            public void onRecordPrepared(String path) {
                recording = true;
                startTime = SystemClock.elapsedRealtime();
                setPressed(true);
                setText("松开 结束");
                if (listener != null) {
                    listener.onRecordStart(path);
                }
            }
        });
        recorder.start();
    }

    private void finishRecording(boolean cancel) {
        recorder.stop();
        recording = false;
        setPressed(false);
        setText(idleText);
        long time = SystemClock.elapsedRealtime() - startTime;
        String path = recorder.getFilePath();
        File file = new File(path);
        if (cancel) {
            file.delete();
            if (listener != null) {
                listener.onRecordCancel();
            }
        } else if (!file.exists() || time < minSeconds * 1000L) {
            file.delete();
            if (listener != null) {
                listener.onRecordError("录音时间太短");
            }
        } else if (listener != null) {
            listener.onRecordFinished(path, time);
        }
    }
}
