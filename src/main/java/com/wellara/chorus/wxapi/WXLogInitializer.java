/*
 * Routes the WeChat SDK's logging into the app when this lifecycle component's onCreate runs.
 * Verbose messages go to Android's Log. Debug and info both go to AppLogger.info, and warnings and
 * errors go to the matching AppLogger levels.
 */
package com.wellara.chorus.wxapi;

import android.app.Application;
import android.util.Log;

import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.tencent.mm.opensdk.utils.ILog;

public class WXLogInitializer extends LifeCycleComponent {

    @Override
    public void onCreate(Application application) {
        // The base component's onCreate runs before the log hook is installed.
        super.onCreate(application);

        initWxLog();
    }

    private void initWxLog() {
        com.tencent.mm.opensdk.utils.Log.setLogImpl(new ILog() {
            @Override
            public void v(String tag, String content) {
                Log.v(tag, content);
            }

            @Override
            public void d(String tag, String content) {
                AppLogger.info(tag, content);
            }

            @Override
            public void i(String tag, String content) {
                AppLogger.info(tag, content);
            }

            @Override
            public void w(String tag, String content) {
                AppLogger.warn(tag, content);
            }

            @Override
            public void e(String tag, String content) {
                AppLogger.error(tag, content);
            }
        });
    }
}
