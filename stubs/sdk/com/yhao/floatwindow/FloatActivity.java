// Stand-in for FloatWindow's FloatActivity (library not served by any registry): asks the user for the overlay
// permission in the system settings and reports the answer.
package com.yhao.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the overlay permission through a single settings screen: a caller who already has it is
 * answered at once, the first waiting caller opens this activity, later callers queue, and every
 * queued listener gets the same answer when the user returns.
 */
public class FloatActivity extends Activity {

    private static final int REQUEST_OVERLAY = 756;
    private static final List<PermissionListener> listeners = new ArrayList<>();

    /**
     * Calls back at once when the permission is there, otherwise after the user leaves the settings screen.
     */
    public static synchronized void request(Context context, PermissionListener listener) {
        if (PermissionUtil.hasPermission(context)) {
            listener.onSuccess();
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            Intent intent = new Intent(context, FloatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        try {
            startActivityForResult(intent, REQUEST_OVERLAY);
        } catch (RuntimeException e) {
            answer(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY) {
            answer(PermissionUtil.hasPermission(this));
        }
    }

    private void answer(boolean granted) {
        List<PermissionListener> waiting;
        synchronized (FloatActivity.class) {
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (PermissionListener listener : waiting) {
            if (granted) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
        finish();
    }
}
