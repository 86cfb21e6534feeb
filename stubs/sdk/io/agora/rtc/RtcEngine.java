// Stand-in for the Agora RTC SDK's RtcEngine (SDK not served by any registry): a voice channel engine without a
// media server. Engines of this process that join the same channel name see each other (joins, leaves, mutes);
// speakerphone and call mode go to the device's AudioManager; events reach the handler on the main thread and are
// written to the log file.
package io.agora.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RtcEngine {

    public static final int AUDIO_ROUTE_EARPIECE = 1;
    public static final int AUDIO_ROUTE_SPEAKERPHONE = 3;
    public static final int USER_OFFLINE_QUIT = 0;
    public static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    public static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;
    public static final int ERR_INVALID_ARGUMENT = -2;
    public static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    /** engines in each channel (channel name to members) */
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static RtcEngine current;

    private final AudioManager audioManager;
    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final JSONObject parameters = new JSONObject();
    private String channel;
    private int uid;
    private long joinTime;
    private int state = Constants.CONNECTION_STATE_DISCONNECTED;
    private boolean speakerphone;
    private String logFile;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.handler = handler;
    }

    /**
     * A new engine reporting to handler; it becomes the one destroy() ends.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null) {
            throw new IllegalArgumentException("appId is null");
        }
        current = new RtcEngine(context, handler);
        return current;
    }

    /**
     * Leaves the channel of the engine created last and drops it.
     */
    public static synchronized void destroy() {
        if (current != null) {
            current.leaveChannel();
            current = null;
        }
    }

    public int setLogFile(String filePath) {
        logFile = filePath;
        log("log file set");
        return 0;
    }

    /**
     * JSON object of engine parameters, kept by name; anything else is refused.
     */
    public int setParameters(String json) {
        try {
            // Parameters are only stored and logged here and change nothing in this stub, whereas
            // Agora's engine applies them to how it runs.
            parameters.putAll(JSON.parseObject(json));
        } catch (RuntimeException e) {
            return ERR_INVALID_ARGUMENT;
        }
        log("parameters " + json);
        return 0;
    }

    /**
     * The route used when a channel is joined.
     */
    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        if (channel == null) {
            speakerphone = defaultToSpeaker;
        }
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        if (channel != null) {
            applyRoute();
        }
        return 0;
    }

    /**
     * Stops (or restarts) sending our audio; the others in the channel are told.
     */
    public int muteLocalAudioStream(final boolean muted) {
        log("mute local audio " + muted);
        if (channel != null) {
            for (final RtcEngine other : others()) {
                final int from = uid;
                // No audio moves between engines in this stub, so muting only sends this notice,
                // whereas Agora's engine stops sending the captured audio.
                other.post(new Runnable() {
                    @Override
                    public void run() {
                        other.handler.onUserMuteAudio(from, muted);
                    }
                });
            }
        }
        return 0;
    }

    /**
     * Joins channelName as uid (0: one is picked). 0 on success, a negative error otherwise.
     */
    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(channelName)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        // The token and optionalInfo are ignored and nothing checks the token, whereas Agora's
        // engine has its server verify the token for channels that need one.
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        joinTime = SystemClock.elapsedRealtime();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        applyRoute();
        setState(Constants.CONNECTION_STATE_CONNECTING, 0);
        final List<RtcEngine> present;
        synchronized (channels) {
            List<RtcEngine> members = channels.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                channels.put(channelName, members);
            }
            present = new ArrayList<>(members);
            members.add(this);
        }
        log("join " + channelName + " as " + uid);
        setState(Constants.CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS);
        final int me = uid;
        post(new Runnable() {
            @Override
            public void run() {
                // Elapsed is always 0 here, whereas Agora reports the milliseconds from the
                // joinChannel call to the join.
                handler.onJoinChannelSuccess(channelName, me, 0);
            }
        });
        for (final RtcEngine other : present) {
            final int otherUid = other.uid;
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onUserJoined(otherUid, 0);
                }
            });
            other.post(new Runnable() {
                @Override
                public void run() {
                    other.handler.onUserJoined(me, other.elapsed());
                }
            });
        }
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        final int me = uid;
        for (final RtcEngine other : others()) {
            other.post(new Runnable() {
                @Override
                public void run() {
                    other.handler.onUserOffline(me, USER_OFFLINE_QUIT);
                }
            });
        }
        synchronized (channels) {
            List<RtcEngine> members = channels.get(channel);
            if (members != null) {
                members.remove(this);
                if (members.isEmpty()) {
                    channels.remove(channel);
                }
            }
        }
        log("leave " + channel);
        channel = null;
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        setState(Constants.CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGED_LEAVE_CHANNEL);
        return 0;
    }

    public int getConnectionState() {
        return state;
    }

    private void applyRoute() {
        audioManager.setSpeakerphoneOn(speakerphone);
        final int route = speakerphone ? AUDIO_ROUTE_SPEAKERPHONE : AUDIO_ROUTE_EARPIECE;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onAudioRouteChanged(route);
            }
        });
    }

    /**
     * Only disconnected, connecting and connected are ever set, and onError, onConnectionLost and
     * onRejoinChannelSuccess are never called, because there is no network; Agora's engine also
     * reports reconnecting, failed and lost connections.
     */
    private void setState(final int newState, final int reason) {
        state = newState;
        log("connection state " + newState + " reason " + reason);
        post(new Runnable() {
            @Override
            public void run() {
                handler.onConnectionStateChanged(newState, reason);
            }
        });
    }

    private List<RtcEngine> others() {
        synchronized (channels) {
            List<RtcEngine> members = channels.get(channel);
            List<RtcEngine> result = members == null ? new ArrayList<RtcEngine>() : new ArrayList<>(members);
            result.remove(this);
            return result;
        }
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinTime);
    }

    private void post(Runnable event) {
        if (handler != null) {
            mainHandler.post(event);
        }
    }

    private void log(String line) {
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException ignored) {
            // logging is best effort
        }
    }
}
