package com.quavatro.cyvozo.mechanism.tabsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.quavatro.cyvozo.mechanism.LoadStateView;

import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

/**
 * hideLoading is a no-op here; tab views that show a loading state override it.
 */
public class BaseTabView extends CyvoZoBaseView {
    public BaseTabView(Context context) {
        super(context);
    }

    public BaseTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideLoading() {

    }

    /**
     * Tab views with loading, empty and error states create their state view here.
     */
    protected LoadStateView createStateView(ViewGroup container) {
        return null;
    }
}
