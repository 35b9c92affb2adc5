/*
 * Base class for LinearLayouts that build themselves from a layout resource. Each constructor
 * stores the context and an inflater, inflates getLayoutId() into this view unless it returns -1,
 * and then calls initViews so subclasses can find their children. Both hooks run inside this
 * constructor, before any subclass field initializers have executed.
 */
package com.quavatro.cyvozo.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class CustomBaseViewLinear extends LinearLayout {
    public Context context;
    public LayoutInflater inflater;

    public CustomBaseViewLinear(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        try {
            // A value of -1 means there is no layout to inflate; initViews still runs.
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            this.initViews();
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }
    }

    public CustomBaseViewLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            this.initViews();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();
}
