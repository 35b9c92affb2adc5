package com.quavatro.cyvozo.mechanism.tabsdk;

import android.content.Context;
import android.util.AttributeSet;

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
}
