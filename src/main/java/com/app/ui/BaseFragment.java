/*
 * Fragment base that stores its CoreActivity and offers key and new-intent hooks that do nothing
 * by default. The key hooks return false, so the activity goes on to handle every key itself.
 */
package com.app.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.app.activity.CoreActivity;

/**
 * fragment基类,由CoreActivity.setFragment关联,接收activity转发的按键和新intent
 */
public abstract class BaseFragment extends Fragment {

    private CoreActivity coreActivity;

    public void setActivity(CoreActivity activity) {
        this.coreActivity = activity;
    }

    /**
     * @return 是否已处理(true时activity不再处理)
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void onNewIntent(Intent intent) {
    }
}
