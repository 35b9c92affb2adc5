/*
 * Serves as the base for chat widgets that inflate their own layout into themselves and then let
 * the subclass bind its child views. Both constructors call getLayoutId and then initViews, in
 * that order.
 */
package com.quavatro.cyvozo.business.imchat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class IMChatBaseView extends ConstraintLayout {
    public Context contextField;
    public LayoutInflater inflater;

    /**
     * 视图布局ID 必须实现
     */
    protected abstract int getLayoutId();

    /**
     * Called from the base constructor, before the subclass's field initializers run, so an
     * implementation must not rely on its own initialized fields.
     */
    protected abstract void initViews();

    public IMChatBaseView(Context context) {
        super(context);
        this.contextField = context;
        this.inflater = LayoutInflater.from(this.contextField);
        try {
            //需要inflate布局文件时执行，内部初始化
            if (getLayoutId() != -1) {
                // A layout id of -1 skips inflation, but initViews still runs.
                inflater.inflate(getLayoutId(), this, true);
            }
            initViews();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public IMChatBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.contextField = context;
        this.inflater = LayoutInflater.from(this.contextField);
        try {
            //需要inflate布局文件时执行，内部初始化
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            initViews();
        } catch (Exception e) {
            // Other exceptions are printed and then rethrown, so a failed inflation still fails
            // view creation.
            e.printStackTrace();
            throw e;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


}
