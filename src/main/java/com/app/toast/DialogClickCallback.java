package com.app.toast;

import android.content.DialogInterface;

/**
 * 对话框按钮点击回调 (which: 0 确定, 1 取消)
 */
public interface DialogClickCallback {

    void onClick(DialogInterface dialog, int which);
}
