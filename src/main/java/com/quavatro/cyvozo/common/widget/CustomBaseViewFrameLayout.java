/*
 * Abstract FrameLayout base whose constructor runs three steps in order: parseAttributes,
 * inflation of getLayoutId() into this view, then initView. These hooks run inside the superclass
 * constructor, so a subclass's own field initializers have not run yet when they are called.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.logger.AppLogger;

/**
 * 自定义View基类，约束UI结构
 */
public abstract class CustomBaseViewFrameLayout extends FrameLayout {

    public LayoutInflater inflater;

    public CustomBaseViewFrameLayout(Context context) {
        this(context, null);
    }

    public CustomBaseViewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
        inflater = LayoutInflater.from(context);
        try {
            // A layout id of -1 skips inflation.
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this);
            }
        } catch (OutOfMemoryError e) {
            AppLogger.error(e.getMessage());
        }
        // Still runs when inflation failed with OutOfMemoryError.
        initView();
    }

    protected void parseAttributes(Context context, AttributeSet attrs) {

    }

    /**
     * 初始化当前自定义View布局
     */
    protected abstract void initView();

    protected abstract int getLayoutId();

}
