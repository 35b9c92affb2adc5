/*
 * Settings row with an optional left icon, a title, a right-hand label, an optional right icon and
 * a red-dot marker. The three-argument constructor inflates the row layout into this view and
 * reads the title and label text, color and size, plus the two drawables, from the
 * SettingListItemView styleable. It then applies these values to the child views. The public
 * setters change the same parts later.
 */
package com.quavatro.cyvozo.business.user.account.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

public class SettingListItemView extends LinearLayout {

    private ImageView leftIcon, rightIcon;
    private TextView titleView, rightLabel;
    private ImageView redPointIcon;

    public SettingListItemView(Context context) {
        this(context, null);
    }

    public SettingListItemView(Context context, AttributeSet attrs) {
        // The default style comes from the SettingListItemView theme attribute, so a theme can
        // restyle every row that has no explicit style.
        this(context, attrs, R.attr.SettingListItemView);
    }

    public SettingListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.setting_list_item_view, this);

        // The styleable indices are used as follows: 0-2 are the label's text, color and size; 3-5
        // are the title's text, color and size; 6 and 7 are the left and right drawables. Colors
        // that are not set fall back to black.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingListItemView, defStyle, 0);
        String titleText = ta.getString(3);
        int titleTextColor = ta.getColor(4, Color.BLACK);
        // The size is read in pixels and applied as pixels; the default 12 is converted from sp
        // so it stays 12sp.
        float titleTextSize = ta.getDimension(5,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));

        String labelText = ta.getString(0);
        int labelTextColor = ta.getColor(1, Color.BLACK);
        // The label defaults to 10sp, converted to pixels the same way as the title.
        float labelTextSize = ta.getDimension(2,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));

        Drawable leftDrawable = ta.getDrawable(6);
        Drawable rightDrawable = ta.getDrawable(7);

        // Recycled once every value has been read; the TypedArray must not be used after this.
        ta.recycle();

        leftIcon = (ImageView) findViewById(R.id.left_icon);
        rightIcon = (ImageView) findViewById(R.id.right_icon);

        titleView = (TextView) findViewById(androidx.media.R.id.title);
        rightLabel = (TextView) findViewById(R.id.right_label);

        redPointIcon = (ImageView) findViewById(R.id.iv_right_label_red_point);

        // A missing drawable hides its icon with GONE, so rows without icons don't reserve space
        // for them.
        setLeftImageDrawable(leftDrawable);
        setRightImageDrawable(rightDrawable);

        titleView.setText(titleText);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleView.setTextColor(titleTextColor);

        rightLabel.setText(labelText);
        rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        rightLabel.setTextColor(labelTextColor);

    }

    public void setLeftImageDrawable(Drawable drawable) {
        if (drawable == null) {
            leftIcon.setVisibility(GONE);
        } else {
            leftIcon.setImageDrawable(drawable);
            leftIcon.setVisibility(VISIBLE);
        }
    }

    public void setRightImageDrawable(Drawable drawable) {
        if (drawable == null) {
            rightIcon.setVisibility(GONE);
        } else {
            rightIcon.setImageDrawable(drawable);
            rightIcon.setVisibility(VISIBLE);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setRightLabel(String label) {
        rightLabel.setText(label);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden marker frees its space.
     */
    public void setRightLabelRedPoint(boolean isShow) {
        redPointIcon.setVisibility(isShow ? VISIBLE : GONE);
    }

}
