// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTNotificationMessage; the app reads
// nothing from it (com.app.msg.MsgIntentService).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
