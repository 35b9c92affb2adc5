package com.quavatro.cyvozo;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.helper.AppStateHelper;

/**
 * Logs the state the app starts in (process, debug flag, network), so the logs of a launch can be
 * read against it.
 */
class StartupDiagnostics extends LifeCycleComponent {
    @Override
    public void onAppReady(Application application) {
        super.onAppReady(application);
        AppLogger.info("StartupDiagnostics: pid %d, debug %s", android.os.Process.myPid(), AppStateHelper.isDebugMode());
        AppLogger.info("StartupDiagnostics: network %s, connected %s, available %s",
                Networks.getNetworkType(), Networks.isConnected(), Networks.isAvailable());
    }
}
