/*
 * Base frame layout that lets a subclass read custom attributes, then inflates the subclass's
 * layout into itself and calls initView, all from the constructor, before any subclass fields are
 * initialized.
 */
package com.wellara.chorus.ktv.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class CustomBaseFrameLayout extends FrameLayout {

    public LayoutInflater inflater;

    public CustomBaseFrameLayout(Context context) {
        this(context, null);
    }

    public CustomBaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        inflater = LayoutInflater.from(context);
        // A layout id of -1 skips both inflation and initView. Unlike BaseSoftLinearLayout,
        // initView is not called in that case.
        if (getLayoutId() != -1) {
            inflater.inflate(getLayoutId(), this);
            initView();
        }
    }

    /**
     * 获取本view需要解析的自定义属性
     */
    public void initAttributes(Context context, AttributeSet attributeSet) {
        //空实现，默认不需要获取任何自定义自定性
    }

    /**
     * 获取要加载的layout的id
     */
    public abstract int getLayoutId();

    /**
     * 布局加载后初始化其中的子view
     */
    public abstract void initView();
}
