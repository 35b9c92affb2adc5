/*
 * A FrameLayout base for gift views: both constructors make sure a ViewParam exists and make the
 * view clickable. Subclasses then inflate their layout into it with setContentView and may record
 * a page name. Callers can read or replace the ViewParam to pass parameters between pages.
 */
package com.cyvozo.gift.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class CyvoZoBaseView extends FrameLayout {
    protected LayoutInflater inflater;
    protected ViewParam viewParam;
    protected String pageName = "";
    protected boolean initialized = false;
    private ViewCallback callback = new ViewCallback() {
    };

    public CyvoZoBaseView(Context context) {
        super(context);
        initView();
    }

    public CyvoZoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        if (this.viewParam == null) {
            this.viewParam = new ViewParam();
        }
        // Clickable, so this view consumes touches instead of letting them reach views underneath.
        setClickable(true);
    }

    /**
     * 设置页面名称
     */
    protected void setPageName(String name) {
        pageName = name;
    }

    /**
     * 获取页面上下游参数
     */
    public ViewParam getViewParam() {
        return viewParam;
    }

    /**
     * 设置页面上下游参数
     */
    public void setViewParam(ViewParam param) {
        // Null is accepted, after which getViewParam returns null.
        if (viewParam != param) {
            viewParam = param;
        }
    }

    /**
     * 将布局文件转换为可填充的View对象
     */
    protected void setContentView(int layoutId) {
        inflater = LayoutInflater.from(this.getContext());
        try {
            // attachToRoot is true, so the inflated children go directly under this FrameLayout;
            // an OutOfMemoryError is printed instead of crashing the caller.
            inflater.inflate(layoutId, this, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
