/*
 * PermissionUtils.requestAndroidPermission does not ask for the permission itself. It starts
 * PermissionActivity, and the test picks up that intent from the caller's shadow and runs the
 * activity with it. The test then reads which permission the activity requested and hands it a
 * denial. Finally it checks that the callback heard exactly that denial and that the activity
 * finishes.
 */
package com.jl.common.tools.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A runtime permission asked through the proxy activity reaches the caller, granted or denied. */
@RunWith(RobolectricTestRunner.class)
public class PermissionProxyJobTest {
    @Test
    public void permissionAskedThroughTheProxyReachesTheCaller() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        PermissionUtils.requestAndroidPermission(caller, Manifest.permission.POST_NOTIFICATIONS, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                heard.add("granted " + permission);
            }

            @Override
            public void onDenied(String permission) {
                heard.add("denied " + permission);
            }
        });
        // Takes the intent the caller started; Robolectric records it but does not launch the
        // activity.
        Intent proxy = shadowOf(caller).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), proxy.getComponent().getClassName());
        // Built with that intent, so the activity sees the extras the caller put there.
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, proxy).setup();
        PermissionActivity activity = controller.get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
        // Robolectric delivers no permission answer on its own, so the result is passed in
        // directly, reusing the request code the activity sent.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("denied " + Manifest.permission.POST_NOTIFICATIONS), heard);
        // After passing on the answer, the proxy closes itself.
        assertTrue(activity.isFinishing());
    }
}
