package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

public class ContextWrapperEdgeEffect extends ContextWrapper {

    /**
     * Built from this instance's base context and returned by this instance.
     */
    private OverscrollResources sharedResources;

    public ContextWrapperEdgeEffect(Context base) {
        super(base);

        Resources baseResources = base.getResources();
        // Each instance uses its own base context's assets, metrics and configuration.
        if (null == sharedResources) {
            sharedResources = new OverscrollResources(baseResources.getAssets(), baseResources.getDisplayMetrics(), baseResources.getConfiguration());
        }
    }

    @Override
    public Resources getResources() {
        return sharedResources;
    }
}
