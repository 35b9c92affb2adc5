/*
 * Base class for RelativeLayouts that build themselves from a layout resource. Both constructors
 * store the context and an inflater, attach the inflated getLayoutId() to this view unless it is
 * -1, and then call initViews. These hooks run inside the base constructor, so subclass fields
 * with initializers are not yet set when the hooks execute.
 */
package com.quavatro.cyvozo.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class CustomBaseViewRelative extends RelativeLayout {
    public Context context;
    public LayoutInflater inflater;

    public CustomBaseViewRelative(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            this.initViews();
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }
    }

    public CustomBaseViewRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            this.initViews();
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }

    }

    protected abstract int getLayoutId();

    protected abstract void initViews();
}
