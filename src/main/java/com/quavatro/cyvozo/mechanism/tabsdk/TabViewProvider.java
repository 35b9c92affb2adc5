package com.quavatro.cyvozo.mechanism.tabsdk;

import android.content.Context;

/**
 * Supplies the view of a tab that another module owns (the live tab); registered with the ServiceCenter.
 */
public interface TabViewProvider {

    /**
     * The tab's view, or null to let the tab be built from its view class.
     */
    BaseTabView createTabView(Context context);
}
