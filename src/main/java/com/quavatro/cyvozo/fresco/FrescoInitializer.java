/*
 * Starts Fresco with the app's pipeline configuration when the lifecycle framework reports that
 * the application was created, after the base component's own handling.
 */
package com.quavatro.cyvozo.fresco;

import android.app.Application;

import com.quavatro.cyvozo.mechanism.LifeCycleComponent;

public class FrescoInitializer extends LifeCycleComponent {

    @Override
    public void onAppCreate(Application app) {
        super.onAppCreate(app);
        FrescoConfigs.initialize(app);
    }

}
