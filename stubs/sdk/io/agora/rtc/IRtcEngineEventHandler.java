// Stand-in for the Agora RTC SDK's IRtcEngineEventHandler (SDK not served by any registry): what the engine reports;
// the app overrides the callbacks it wants.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * routing: RtcEngine.AUDIO_ROUTE_EARPIECE or AUDIO_ROUTE_SPEAKERPHONE
     */
    public void onAudioRouteChanged(int routing) {
    }

    public void onError(int err) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /**
     * Another user is in the channel (elapsed: ms since our join).
     */
    public void onUserJoined(int uid, int elapsed) {
    }

    /**
     * reason: RtcEngine.USER_OFFLINE_QUIT
     */
    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }
}
