// Stand-in for FloatWindow's PermissionUtil (library not served by any registry): the overlay permission check.
package com.yhao.floatwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class PermissionUtil {

    private PermissionUtil() {
    }

    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
