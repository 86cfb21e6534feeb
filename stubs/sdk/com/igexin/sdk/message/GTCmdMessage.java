// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTCmdMessage (result of a command
// such as set-tag), written from the app's use in com.app.msg.MsgIntentService.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
