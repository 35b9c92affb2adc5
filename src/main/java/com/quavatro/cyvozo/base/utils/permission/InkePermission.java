/*
 * Checks runtime permissions, asks for the missing ones from a fragment or activity host, and
 * splits the system's answer into granted and denied lists. requestPermissions drops what is
 * already held, may show the rationale text in a dialog, then hands the rest to ask, which picks
 * the fragment or activity API. The host passes the system result to onRequestPermissionsResult,
 * which tells each PermissionCallbacks receiver. A host with no activity cannot show the system
 * dialog and is told its permissions were denied.
 */
package com.quavatro.cyvozo.base.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quavatro.cyvozo.base.utils.ContextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: checks, requests from an activity or fragment (with a rationale dialog when the system
 * says the user should see one), and dispatch of the result to PermissionCallbacks.
 */
public final class InkePermission {

    private InkePermission() {
    }

    /** Told which of the requested permissions were granted and which denied. */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(String... perms) {
        return hasPermissions(ContextUtils.getContext(), perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Below Android 6.0 permissions are granted at install, so every check passes; a null
        // array also counts as granted, and null entries are skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || perms == null) {
            return true;
        }
        for (String perm : perms) {
            if (perm != null && ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Alias of hasPermissions with the app context.
     */
    public static boolean hasPermission(String... perms) {
        return hasPermissions(perms);
    }

    public static boolean hasAll(String... perms) {
        return hasPermissions(perms);
    }

    /**
     * Asks with no rationale, so the system dialog comes straight away.
     */
    public static void requestPermissions(Object host, int requestCode, String... perms) {
        requestPermissions(host, null, requestCode, perms);
    }

    /**
     * Asks for the permissions that are not granted yet; when all are granted the host's callbacks hear so at
     * once. If the system advises a rationale, the rationale is shown first in a dialog.
     */
    public static void requestPermissions(final Object host, String rationale, final int requestCode, String... perms) {
        // Checked one by one so that only missing permissions are requested; below Android 6.0
        // none is missing.
        final List<String> missing = new ArrayList<>();
        if (perms != null) {
            for (String perm : perms) {
                if (perm != null && !hasPermissions(contextOf(host), perm)) {
                    missing.add(perm);
                }
            }
        }
        if (missing.isEmpty()) {
            // Nothing to ask: the host hears at once that the whole array passed in was granted,
            // null entries included.
            if (host instanceof PermissionCallbacks && perms != null) {
                ((PermissionCallbacks) host).onPermissionsGranted(requestCode, new ArrayList<>(Arrays.asList(perms)));
            }
            return;
        }
        final String[] wanted = missing.toArray(new String[0]);
        Activity activity = activityOf(host);
        // The dialog needs an activity and a non-empty rationale, and is shown only when the
        // system advises a rationale for at least one missing permission.
        if (rationale != null && rationale.length() > 0 && activity != null && shouldShowRationale(activity, wanted)) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ask(host, requestCode, wanted);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling reports just the missing permissions as denied, and the
                            // system dialog is not shown.
                            if (host instanceof PermissionCallbacks) {
                                ((PermissionCallbacks) host).onPermissionsDenied(requestCode, missing);
                            }
                        }
                    })
                    .show();
            return;
        }
        ask(host, requestCode, wanted);
    }

    public static void requestPermission(Object host, String rationale, int requestCode, String... perms) {
        requestPermissions(host, rationale, requestCode, perms);
    }

    public static void request(Object host, String rationale, int requestCode, String... perms) {
        requestPermissions(host, rationale, requestCode, perms);
    }

    private static void ask(Object host, int requestCode, String[] perms) {
        // A fragment asks through its own API so the result is delivered to that fragment rather
        // than to its activity.
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
            return;
        }
        Activity activity = activityOf(host);
        // Without an activity the system dialog cannot appear; a PermissionCallbacks host is told
        // all the asked permissions are denied, and any other host hears nothing.
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        } else if (host instanceof PermissionCallbacks) {
            // nothing can show the system dialog: the permissions stay denied
            ((PermissionCallbacks) host).onPermissionsDenied(requestCode, new ArrayList<>(Arrays.asList(perms)));
        }
    }

    /**
     * True as soon as any one permission wants a rationale.
     */
    private static boolean shouldShowRationale(Activity activity, String[] perms) {
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A detached fragment has no context, so it falls through to the app context, as does any host
     * that is not a Context.
     */
    private static Context contextOf(Object host) {
        if (host instanceof Fragment) {
            Context context = ((Fragment) host).getContext();
            if (context != null) {
                return context;
            }
        }
        if (host instanceof Context) {
            return (Context) host;
        }
        return ContextUtils.getContext();
    }

    private static Activity activityOf(Object host) {
        // May be null when the fragment is not attached; then no rationale dialog is shown.
        if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        }
        Object context = host;
        // Unwraps wrapper contexts until an Activity appears; Activity is itself a ContextWrapper,
        // so it is tested before unwrapping, and a non-context host or an application context ends
        // with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Splits the result into granted and denied permissions and tells every receiver that is a PermissionCallbacks. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Permissions and results are paired by index; a permission without a result, or with a
        // null result array, counts as denied. Example: [CAMERA, RECORD_AUDIO] with [GRANTED,
        // DENIED] gives granted [CAMERA] and denied [RECORD_AUDIO].
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            if (grantResults != null && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (receivers == null) {
            return;
        }
        // Every receiver gets the same two list objects; an empty list is not reported, so an
        // empty permissions array calls nothing.
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) {
                continue;
            }
            PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
        }
    }

    public static void dispatchResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        onRequestPermissionsResult(requestCode, permissions, grantResults, receivers);
    }

    public static void handleRequestResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        onRequestPermissionsResult(requestCode, permissions, grantResults, receivers);
    }
}
