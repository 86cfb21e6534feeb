// Stand-in for the dueeeke video player's MediaPlayerControl (library not served by any registry): what a
// controller may ask of the video view.
package com.dueeeke.videoplayer.controller;

public interface MediaPlayerControl {

    void start();

    void pause();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long position);

    boolean isFullScreen();

    void startFullScreen();

    void stopFullScreen();
}
