package com.obvabex.banban.event;

/**
 * Posted on EventBus by VoiceService once a second while a call is connected: the seconds the
 * call has lasted.
 */
public class CallDurationEvent {

    private int duration;

    public CallDurationEvent(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
