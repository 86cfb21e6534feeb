// Stand-in for the ChatInput library's AudioRecorder (library not served by any registry): records the microphone
// with MediaRecorder into AAC (.m4a) files in a directory.
package com.ansen.chatinput.voice;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    public interface AudioRecorderListener {

        void onRecordError(String message);

        /**
         * Recording has started; message is the file being written.
         */
        void onRecordPrepared(String message);
    }

    private static AudioRecorder instance;

    private String dir;
    private String filePath;
    private MediaRecorder recorder;
    private AudioRecorderListener listener;

    private AudioRecorder(String dir) {
        this.dir = dir;
    }

    /**
     * The one recorder, writing into dir from now on.
     */
    public static synchronized AudioRecorder getInstance(String dir) {
        if (instance == null) {
            instance = new AudioRecorder(dir);
        } else {
            instance.dir = dir;
        }
        return instance;
    }

    public void setListener(AudioRecorderListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * The file of the current or last recording
     */
    public String getFilePath() {
        return filePath;
    }

    public void start() {
        if (recorder != null) {
            return;
        }
        File folder = new File(dir);
        folder.mkdirs();
        filePath = new File(folder, "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            new File(filePath).delete();
            if (listener != null) {
                listener.onRecordError(String.valueOf(e.getMessage()));
            }
            return;
        }
        recorder = mediaRecorder;
        if (listener != null) {
            listener.onRecordPrepared(filePath);
        }
    }

    /**
     * Ends the recording; a recording too short to hold any audio leaves no file.
     */
    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            new File(filePath).delete();
        } finally {
            recorder.release();
            recorder = null;
        }
    }
}
