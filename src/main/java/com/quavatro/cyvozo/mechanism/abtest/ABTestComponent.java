/*
 * Refreshes the A/B test experiment ids on every login and every logout by hooking the lifecycle
 * callbacks and passing the request to the ABTestManager singleton.
 */
package com.quavatro.cyvozo.mechanism.abtest;

import android.app.Application;

import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;

public class ABTestComponent extends LifeCycleComponent {
    @Override
    public void init(Application app) {
        super.init(app);
    }

    @Override
    public void onLogin() {
        super.onLogin();
        initABTest();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        initABTest();
    }

    private void initABTest() {
        AppLogger.log("ABTestComponent-initABTest");
        ABTestManager.getInstance().requestABTest();
    }
}
