// Stand-in for the ChatInput library's VoicePlayer (library not served by any registry): plays a voice file or URL
// with MediaPlayer, one at a time.
package com.ansen.chatinput.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class VoicePlayer {

    public interface VoicePlayerListener {

        void onPlayStart();

        void onPlayError(String msg);

        void onPlayComplete();
    }

    private VoicePlayerListener listener;
    private MediaPlayer player;
    private Long playingId;

    public VoicePlayer() {
    }

    public VoicePlayer(VoicePlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Plays path (a local file or a URL), stopping whatever was playing.
     */
    public void play(Context context, String path) {
        stop();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (listener != null) {
                    listener.onPlayStart();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish(mp);
                if (listener != null) {
                    listener.onPlayComplete();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish(mp);
                if (listener != null) {
                    listener.onPlayError("error " + what + "/" + extra);
                }
                return true;
            }
        });
        try {
            if (path.startsWith("/")) {
                mediaPlayer.setDataSource(path);
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(path));
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            finish(mediaPlayer);
            if (listener != null) {
                listener.onPlayError(String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Plays the voice of message id; a second call for the message being played stops it.
     */
    public void play(Context context, String path, Long id) {
        if (player != null && id != null && id.equals(playingId)) {
            stop();
            return;
        }
        play(context, path);
        playingId = id;
    }

    public void stop() {
        if (player != null) {
            finish(player);
        }
    }

    /**
     * Stops and forgets the listener; the player is not used afterwards.
     */
    public void release() {
        stop();
        listener = null;
    }

    private void finish(MediaPlayer mediaPlayer) {
        if (mediaPlayer == player) {
            player = null;
            playingId = null;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException ignored) {
        }
        mediaPlayer.release();
    }
}
