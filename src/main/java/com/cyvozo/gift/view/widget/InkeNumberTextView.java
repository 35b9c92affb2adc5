/*
 * Inflates a layout that holds an icon, an id label, a number label and a copy label. When given a
 * PrettyNumberModel with a nonzero id, it restyles the id label into a tinted pill with an icon
 * beside it. Touch dispatch lets a press on the copy label fire its click listener before any
 * child sees the event. Long-click listeners go to the two text labels rather than to the layout.
 */
package com.cyvozo.gift.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.util.ColorUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.PrettyNumberModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

public class InkeNumberTextView extends RelativeLayout {

    private SimpleDraweeView iconView;
    private TextView idView;
    private TextView numberView;
    private TextView copyView;
    private PrettyNumberModel prettyNumber;

    public InkeNumberTextView(Context context) {
        super(context);
        this.initViews();
    }

    public InkeNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public InkeNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViews();
    }

    /**
     * Called by every constructor, so the child view fields are non-null once construction ends;
     * the copy label starts hidden.
     */
    private void initViews() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.view_inke_number, this, true);
        this.iconView = (SimpleDraweeView) this.findViewById(R.id.pretty_icon);
        this.idView = (TextView) this.findViewById(R.id.pretty_id);
        this.numberView = (TextView) this.findViewById(R.id.inke_number);
        this.copyView = (TextView) this.findViewById(R.id.tv_copy);
        this.copyView.setVisibility(GONE);
    }


    /**
     * Styling applies only for a non-null model with a nonzero id. Otherwise the model is still
     * stored, and the views keep whatever styling an earlier call gave them, because nothing is
     * reset.
     */
    public void setPreetyNumberData(PrettyNumberModel model) {
        this.prettyNumber = model;
        if (this.prettyNumber != null && this.prettyNumber.id != 0) {

            this.iconView.setVisibility(VISIBLE);
            this.idView.setBackgroundResource(R.drawable.inke_number_round_bg);
            // Sizes come from dp2px. At density 2.0 the 12dp left padding becomes 24px and the
            // 53dp left margin becomes 106px, which leaves room for the icon.
            this.idView.setPadding(dp2px(this.getContext(), 12f), dp2px(this.getContext(), 1), dp2px(this.getContext(), 4), 0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.idView.getLayoutParams();
            lp.setMargins(dp2px(this.getContext(), 53), 0, 0, 0);
            lp.height = dp2px(this.getContext(), 14);
            this.idView.setLayoutParams(lp);
            this.idView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.inke_color_12));
            this.idView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            this.idView.setIncludeFontPadding(false);
            this.idView.getPaint().setFakeBoldText(true);

            if (!StringUtils.isEmpty(model.background_color) && ColorUtils.isValidColor(model.background_color)) {
                // mutate() gives this view its own copy of the drawable, so tinting it does not
                // change other views that use the same resource; the cast needs that background to
                // be a GradientDrawable.
                GradientDrawable gd = (GradientDrawable) this.idView.getBackground().mutate();
                gd.setColor(Color.parseColor(model.background_color));
            }

            // A valid font color replaces the color resource set above; an empty or invalid string
            // keeps that color.
            if (!StringUtils.isEmpty(model.font_color) && ColorUtils.isValidColor(model.font_color)) {
                this.idView.setTextColor(Color.parseColor(model.font_color));
            }

            if (!StringUtils.isEmpty(model.hang_pic)) {
                ImageLoader.displayImage(model.hang_pic, this.iconView, 0, 18, 18);
            }

        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation: 11dp at density 1.5 gives 16.5
     * + 0.5 = 17px.
     */
    public static int dp2px(Context context, float dipValue) {

        return (int)(dipValue * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is intercepted. Returning true consumes it, so the children never
        // receive that press; later events of the gesture take the normal path through super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isTouchInside(ev, this.copyView)) {
            this.copyView.callOnClick();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds the target's rectangle from its position in the window and tests the event's raw
     * coordinates against it. A target with zero width or height yields an empty rectangle, which
     * contains no point.
     */
    protected boolean isTouchInside(MotionEvent ev, View target) {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        RectF rect = new RectF((float) x, (float) y, (float) (x + target.getWidth()), (float) (y + target.getHeight()));
        return rect.contains(ev.getRawX(), ev.getRawY());
    }


    /**
     * Overrides the layout's own listener, so long presses are caught on the id and number labels
     * instead of the container.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        this.idView.setOnLongClickListener(listener);
        this.numberView.setOnLongClickListener(listener);
    }

    /**
     * The listener is stored on the copy label. It fires either from that label's own click or
     * from the ACTION_DOWN shortcut in dispatchTouchEvent.
     */
    public void setOnCopyClickListener(OnClickListener listener) {
        this.copyView.setOnClickListener(listener);
    }


}
