package com.quavatro.cyvozo.serviceinfo;

import android.content.Context;

import com.quavatro.cyvozo.mechanism.LifeCycleComponent;

/**
 * Loads the stored service info at start, before the components that read urls and switches.
 */
public class ServiceInfoInitializer extends LifeCycleComponent {
    @Override
    public void initServices(Context context) {
        ServiceInfoManager.getInstance().load();
    }
}
