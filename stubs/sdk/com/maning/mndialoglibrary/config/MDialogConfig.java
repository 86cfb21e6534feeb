// Stand-in for MNProgressHUD's com.maning.mndialoglibrary.config.MDialogConfig, written from the
// app's use in com.app.activity.CoreActivity.
package com.maning.mndialoglibrary.config;

/**
 * How MProgressDialog may be closed by the user.
 */
public class MDialogConfig {
    public boolean canceledOnTouchOutside = false;
    public boolean cancelable = false;

    public static class Builder {
        private final MDialogConfig config = new MDialogConfig();

        public Builder isCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            config.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder isCancelable(boolean cancelable) {
            config.cancelable = cancelable;
            return this;
        }

        public MDialogConfig build() {
            return config;
        }
    }
}
