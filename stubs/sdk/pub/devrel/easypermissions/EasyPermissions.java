// Stand-in for the EasyPermissions library (pub.devrel.easypermissions.EasyPermissions), written
// from the app's calls (CoreActivity, BaseFragment2, LauncherActivity, PerfectInformationActivity,
// UserDetailActivity, VoiceChatDialog, CallDialogFragment). Checks and requests go through the
// support library.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

    /**
     * Extra receiver of the next result, for callers (a dialog) that are not the activity the
     * result goes to; set before requestPermissions, cleared once a result is delivered.
     */
    public static PermissionCallbacks nextResultCallbacks;

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public interface RationaleCallbacks {

        void onRationaleAccepted(int requestCode);

        void onRationaleDenied(int requestCode);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for perms. When the system says a reason should be shown first, the
     * rationale is shown in a dialog and the request is made only if the user accepts it.
     */
    public static void requestPermissions(final Activity host, String rationale, final int requestCode, final String... perms) {
        if (hasPermissions(host, perms)) {
            int[] grants = new int[perms.length];
            Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(requestCode, perms, grants, host);
            return;
        }
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(host, perms, requestCode);
            return;
        }
        new AlertDialog.Builder(host)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (host instanceof RationaleCallbacks) {
                            ((RationaleCallbacks) host).onRationaleAccepted(requestCode);
                        }
                        ActivityCompat.requestPermissions(host, perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (host instanceof RationaleCallbacks) {
                            ((RationaleCallbacks) host).onRationaleDenied(requestCode);
                        }
                        int[] grants = new int[perms.length];
                        Arrays.fill(grants, PackageManager.PERMISSION_DENIED);
                        onRequestPermissionsResult(requestCode, perms, grants, host);
                    }
                })
                .show();
    }

    /**
     * From a fragment: the result comes back through the fragment's onRequestPermissionsResult.
     */
    public static void requestPermissions(android.support.v4.app.Fragment host, String rationale, int requestCode, String... perms) {
        if (hasPermissions(host.getContext(), perms)) {
            int[] grants = new int[perms.length];
            Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(requestCode, perms, grants, host);
            return;
        }
        host.requestPermissions(perms, requestCode);
    }

    /**
     * Splits a result into granted and denied lists for each receiver that is a
     * PermissionCallbacks (and for nextResultCallbacks), then, if all were granted, runs the receivers'
     * methods annotated with AfterPermissionGranted(requestCode).
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        List<Object> targets = new ArrayList<Object>(Arrays.asList(receivers));
        if (nextResultCallbacks != null && !targets.contains(nextResultCallbacks)) {
            targets.add(nextResultCallbacks);
        }
        nextResultCallbacks = null;
        for (Object receiver : targets) {
            if (receiver instanceof PermissionCallbacks) {
                PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
                if (!granted.isEmpty()) {
                    callbacks.onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    callbacks.onPermissionsDenied(requestCode, denied);
                }
            }
            if (denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    /**
     * For denied perms: true when the system will no longer ask the user for one of them.
     */
    public static boolean somePermissionPermanentlyDenied(Activity host, List<String> perms) {
        for (String perm : perms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) {
                return true;
            }
        }
        return false;
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann != null && ann.value() == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (Exception e) {
                        throw new RuntimeException("cannot run " + method, e);
                    }
                }
            }
        }
    }
}
