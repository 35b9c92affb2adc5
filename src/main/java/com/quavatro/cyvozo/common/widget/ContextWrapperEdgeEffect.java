package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

public class ContextWrapperEdgeEffect extends ContextWrapper {

    /**
     * Built once from the first base context, then returned by every instance whatever context it
     * wraps.
     */
    private static OverscrollResources sharedResources;

    public ContextWrapperEdgeEffect(Context base) {
        super(base);

        Resources baseResources = base.getResources();
        // Later instances keep the first instance's assets, metrics and configuration, even if
        // their own base context differs.
        if (null == sharedResources) {
            sharedResources = new OverscrollResources(baseResources.getAssets(), baseResources.getDisplayMetrics(), baseResources.getConfiguration());
        }
    }

    @Override
    public Resources getResources() {
        return sharedResources;
    }
}
