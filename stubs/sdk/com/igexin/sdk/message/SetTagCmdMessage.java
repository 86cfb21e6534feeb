// Stand-in for the Getui push SDK's com.igexin.sdk.message.SetTagCmdMessage (result of a
// set-tag command, action 10009), written from the app's use in com.app.msg.MsgIntentService.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public SetTagCmdMessage(String sn, String code) {
        super(10009);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
