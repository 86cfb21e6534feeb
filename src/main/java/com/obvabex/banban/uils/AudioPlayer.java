/*
 * Plays an audio file from the app's assets through one MediaPlayer that is reset and reused for
 * each play call. play resets the player, loads the asset descriptor, sets looping and starts
 * asynchronous preparation, and playback begins once the prepared listener fires. When a track
 * finishes, the completion listener reports the last requested file name to the callback set by
 * setCompletionCallback. After release the player is null, so later play calls return without
 * playing.
 */
package com.obvabex.banban.uils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放音频文件
 */

public class AudioPlayer {
    private MediaPlayer player;
    private OnCompleteCallback callback;
    private String fileName;

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (callback != null) {
                callback.onComplete(fileName);
            }
        }
    };

    public interface OnCompleteCallback {
        void onComplete(String fileName);
    }

    public AudioPlayer() {
        player = new MediaPlayer();
        player.setOnCompletionListener(completionListener);
    }

    /**
     * 播放指定音频文件
     *
     * @param audioName 音频文件
     */
    public void play(Context context, String audioName, boolean isLoop) {
        this.fileName = audioName;
        try {
            // 重置
            resetPlayer();
            // The reset comes first so that a player already holding a data source can accept a
            // new one.
            if (context == null) return;
            if (player == null) return;
            // 打开文件
            AssetFileDescriptor afd = context.getAssets().openFd(audioName);
            // 设置数据源
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed once the data source has been set.
            afd.close();
            player.setLooping(isLoop);
            startPlayback();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放
     */
    public void startPlayback() {
        player.prepareAsync();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                player.start();
            }
        });
    }

    private void resetPlayer() {
        if (player != null) {
            player.reset();
        }
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setCompletionCallback(OnCompleteCallback cb) {
        this.callback = cb;
    }
}
