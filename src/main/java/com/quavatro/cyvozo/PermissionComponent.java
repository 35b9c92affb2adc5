/*
 * Runs AppInitializer when the permission-granted event arrives, but only if storage and phone
 * permissions are actually held at that moment, checking them again rather than relying on the
 * event alone.
 */
package com.quavatro.cyvozo;

import com.quavatro.cyvozo.app.AppInitializer;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;

public class PermissionComponent extends LifeCycleComponent {

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        initFeatureOnPermission();
    }

    private void initFeatureOnPermission() {
        if (InkePermission.hasPermissions(PermissionHelper.storagePhonePermissions)) {
            AppInitializer.initialize(ContextUtils.getApplication());
        }
    }
}
