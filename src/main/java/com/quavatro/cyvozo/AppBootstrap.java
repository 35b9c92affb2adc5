package com.quavatro.cyvozo;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.track.Trackers;

/**
 * App-wide pieces that later components use: the shared thread pools are created ahead of first
 * use and the tracking session is started (Trackers' class setup).
 */
class AppBootstrap extends LifeCycleComponent {
    @Override
    public void init(Application application) {
        super.init(application);
        ExecutorPools.init();
        Trackers.init();
    }
}
