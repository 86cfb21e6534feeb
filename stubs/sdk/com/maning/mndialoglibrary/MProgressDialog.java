// Stand-in for MNProgressHUD's com.maning.mndialoglibrary.MProgressDialog, written from the app's
// use in com.app.activity.CoreActivity: one plain progress dialog at a time.
package com.maning.mndialoglibrary;

import android.app.ProgressDialog;
import android.content.Context;

import com.maning.mndialoglibrary.config.MDialogConfig;

public class MProgressDialog {
    private static ProgressDialog dialog;

    public static void showProgress(Context context) {
        showProgress(context, null, new MDialogConfig());
    }

    /**
     * Replaces any dialog already showing.
     */
    public static void showProgress(Context context, String msg, MDialogConfig config) {
        dismissProgress();
        // A plain platform ProgressDialog stands in for the library's custom-styled dialog, and
        // only config's two cancel flags apply.
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(msg);
        dialog.setCancelable(config.cancelable);
        dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        dialog.show();
    }

    public static void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
