package com.quavatro.cyvozo.mechanism;

import android.view.ViewGroup;

/**
 * Loading state of a page, shown over its container (see {@link LoadStateView}).
 */
public class PageStateManager extends LoadStateView {

    public PageStateManager(ViewGroup container) {
        super(container.getContext(), container, null);
    }

    /**
     * Back to the content, with no state shown.
     */
    public void reset() {
        hide();
    }
}
