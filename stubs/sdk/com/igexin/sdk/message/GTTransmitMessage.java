// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTTransmitMessage (a pass-through
// message), written from the app's use in com.app.msg.MsgIntentService.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
