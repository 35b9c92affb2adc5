package com.quavatro.cyvozo;

import android.app.Application;

import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;

/**
 * Prepares the recorder log at attach time: the folder the app's log files go to, which the crash
 * log upload (CrashLogFiles) always lists.
 */
class RecorderLogBootstrap extends LifeCycleComponent {
    @Override
    public void attach(Application application) {
        super.attach(application);
        String dir = StorageDirs.getRecorderLogDir();
        StorageDirs.ensureDirectory(dir);
        AppLogger.info("RecorderLogBootstrap: recorder log dir %s", dir);
    }
}
