/*
 * Tab item that inflates the tab bar layout into itself and exposes its icon, unread badge and
 * label for MainTabHost to set. An icon and a type value can also come from XML attributes. Only
 * the constructors that take attributes inflate the layout. With the single-argument constructor
 * every child view stays null, and the null-checked setters do nothing.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

public class TabButton extends RelativeLayout {
    private ImageView tabBarIcon;
    private int tabType;
    private TextView badgeView;
    private TextView textView;

    public TabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public TabButton(Context context) {
        super(context);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View tabBar = LayoutInflater.from(context).inflate(R.layout.main_tab_bar, this);
        tabBarIcon = (ImageView) tabBar.findViewById(R.id.main_tab_bar_icon);

        // Reads the styleable by position: index 1 is the icon, and index 2 is the type, which
        // defaults to 0; recycle releases the array once both are read.
        TypedArray a = getResources().obtainAttributes(attrs, R.styleable.tab_button);
        Drawable drawable = a.getDrawable(1);
        tabBarIcon.setImageDrawable(drawable);
        this.tabType = a.getInt(2, 0);
        a.recycle();

        badgeView = (TextView) tabBar.findViewById(R.id.tab_item_badge);
        textView = (TextView) tabBar.findViewById(R.id.tv_tab);
    }

    public ImageView getMainTabBarIcon() {
        return tabBarIcon;
    }

    public void hideBadge() {
        if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the text as given; MainTabHost already replaces counts above 99 before calling.
     */
    public void showBadge(String num) {
        if (badgeView != null) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(num);
        }
    }

    public void setTabBarIcon(Drawable drawable) {
        // A null drawable keeps the current icon rather than clearing it.
        if (drawable == null) {
            return;
        }
        if (tabBarIcon != null) {
            tabBarIcon.setImageDrawable(drawable);
        }
    }

    public void setTabTextColor(int color) {

    }

    public void setTabTextColor(ColorStateList color) {

    }

    public void setTabText(int resId) {
        // Negative ids are ignored and leave the current label unchanged.
        if (resId < 0) {
            return;
        }

        if (textView != null) {
            textView.setText(getContext().getResources().getString(resId));
        }
    }

}
