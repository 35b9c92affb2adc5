/*
 * A title bar that inflates its own layout of navigation, close, title and action views, styles
 * them from XML attributes, and lets callers swap icons and listeners afterwards. init reads the
 * attributes and sets the divider background. It then looks up the child views and attaches
 * permanent click handlers that forward to listener fields, so the public setters only change
 * fields and visibility. The text and icon action views share one listener, and the action setters
 * show one of them at a time.
 */
package com.galleza.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galleza.common.ui.R;
import com.galleza.common.ui.util.ThemeUtils;

/**
 * 标题栏控件
 */

public class IkTitleBar extends RelativeLayout {

    private int titleTextColor;
    private int actionTextColor;
    private Drawable navIcon;

    private TextView titleView;
    private TextView actionTextView;
    private ImageButton actionIconButton;
    private ImageButton navButton;
    private ImageButton closeButton;

    private OnClickListener navListener;
    private OnClickListener actionListener;
    private OnClickListener closeListener;

    public IkTitleBar(Context context) {
        this(context, null);
    }

    public IkTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IkTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.ik_title_bar, this);
        // Values missing from the XML attributes come from the IkTitleBarStyle style resource. If
        // they are still missing, the fallbacks given in each call below apply.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IkTitleBar, 0, R.style.IkTitleBarStyle);
        titleTextColor = typedArray.getColor(R.styleable.IkTitleBar_ikTitleTextColor, 0xff333333);
        actionTextColor = typedArray.getColor(R.styleable.IkTitleBar_ikActionTextColor, 0xff333333);
        navIcon = typedArray.getDrawable(R.styleable.IkTitleBar_ikTitleBarNavIcon);
        int dividerHeight = typedArray.getDimensionPixelSize(R.styleable.IkTitleBar_ikTitleBarDividerHeight, 0);
        int dividerColor = typedArray.getColor(R.styleable.IkTitleBar_ikTitleBarDividerColor, 0x00000000);
        int backgroundColor = typedArray.getColor(R.styleable.IkTitleBar_ikTitleBarBackgroundColor, 0x00000000);
        String title = typedArray.getString(R.styleable.IkTitleBar_ikTitle);
        // The TypedArray is recycled only after every value has been copied out of it, and it must
        // not be read afterwards.
        typedArray.recycle();
        setBackground(ThemeUtils.createDividerBackground(dividerColor, backgroundColor, dividerHeight, false));

        // These lookups rely on the inflate call above having added the ik_title_bar layout as
        // children of this view.
        navButton = findViewById(R.id.ik_title_bar_nav);
        closeButton = findViewById(R.id.ik_title_bar_close);
        titleView = findViewById(R.id.ik_title_bar_title);
        actionIconButton = findViewById(R.id.ik_title_bar_icon_action);
        actionTextView = findViewById(R.id.ik_title_bar_text_action);
        titleView.setText(title);
        titleView.setTextColor(titleTextColor);
        actionTextView.setTextColor(actionTextColor);
        // If the nav icon attribute is absent, navIcon is null and the nav button gets no image.
        setNavDrawable(navIcon);
        // Each handler reads its listener field at click time. Listeners set later through the
        // setters therefore take effect without re-registering, and a null field makes the click
        // do nothing.
        navButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navListener != null) {
                    navListener.onClick(view);
                }
            }
        });
        actionIconButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onClick(view);
                }
            }
        });
        // Both action views forward to the same actionListener, whichever of them is visible.
        actionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onClick(view);
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onClick(view);
                }
            }
        });
    }

    public void setNavDrawable(int resId) {
        navButton.setImageResource(resId);
    }

    public void setNavDrawable(Drawable drawable) {
        navButton.setImageDrawable(drawable);
    }

    public void setNavListener(OnClickListener l) {
        navListener = l;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Shows the text action and hides the icon action. The new listener replaces any earlier one
     * for both views.
     */
    public void setActionText(CharSequence text, OnClickListener l) {
        actionTextView.setVisibility(VISIBLE);
        actionIconButton.setVisibility(GONE);
        actionTextView.setText(text);
        actionListener = l;
    }

    public void setActionIcon(int iconResId, OnClickListener l) {
        actionTextView.setVisibility(GONE);
        actionIconButton.setVisibility(VISIBLE);
        actionIconButton.setImageResource(iconResId);
        actionListener = l;
    }

    public void setActionIcon(Drawable drawable, OnClickListener l) {
        actionTextView.setVisibility(GONE);
        actionIconButton.setVisibility(VISIBLE);
        actionIconButton.setImageDrawable(drawable);
        actionListener = l;
    }

    public void setNavButtonEnable(boolean enable) {
        if (enable) {
            navButton.setVisibility(VISIBLE);
        } else {
            navButton.setVisibility(GONE);
        }
    }

    /**
     * Only hides the two action views; passing true changes nothing. An action reappears only
     * through setActionText or setActionIcon.
     */
    public void setRightButtonEnable(boolean enable) {
        if (!enable) {
            actionTextView.setVisibility(GONE);
            actionIconButton.setVisibility(GONE);
        }
    }

    /**
     * Hiding also clears the close listener, so showing the button again needs a listener passed
     * in. resId is used only when show is true.
     */
    public void setCloseButton(boolean show, int resId, OnClickListener l) {
        if (show) {
            closeListener = l;
            closeButton.setImageResource(resId);
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
            closeListener = null;
        }
    }
}
