/*
 * Callback that receives the request code, result code and data of an activity result.
 */
package com.app.listener;

import android.content.Intent;

/**
 * 监听 activity 返回结果
 */
public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
