// Stand-in for the Agora RTC SDK's Constants (SDK not served by any registry): the values the app compares with.
package io.agora.rtc;

public final class Constants {

    public static final int CLIENT_ROLE_BROADCASTER = 1;

    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_STATE_RECONNECTING = 4;
    public static final int CONNECTION_STATE_FAILED = 5;

    private Constants() {
    }
}
