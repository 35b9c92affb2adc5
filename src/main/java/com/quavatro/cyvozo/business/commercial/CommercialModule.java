/*
 * Lifecycle component that, when the app is created, runs the parent's setup and then registers
 * the application with ActivityTracker.
 */
package com.quavatro.cyvozo.business.commercial;

import android.app.Application;

import com.cyvozo.gift.giftwall.util.ActivityTracker;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;

public class CommercialModule extends LifeCycleComponent {

    @Override
    public void onCreateApp(Application application) {
        super.onCreateApp(application);
        ActivityTracker.register(application);
    }

}
