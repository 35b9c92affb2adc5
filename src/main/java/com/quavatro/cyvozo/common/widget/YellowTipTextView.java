/*
 * TextView that can paint a small filled red dot near its right edge, over the text. The dot shows
 * only while tipVisibility is 1, a value set from the yellowTipsVisibility attribute or by
 * setTipVisibility, and it is drawn after the normal text in onDraw.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.common.R;

public class YellowTipTextView extends TextView {
    /**
     * 1 shows the dot; the default 0 and any other value hide it.
     */
    public int tipVisibility = 0;

    public YellowTipTextView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public YellowTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public YellowTipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    public void applyAttributes(AttributeSet attrs) {
        // Without attributes the field keeps its default of 0.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.YellowTipTextView);
            tipVisibility = a.getInt(R.styleable.YellowTipTextView_yellowTipsVisibility, 0);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tipVisibility == 1) {
            int vWidth = getWidth();
            // Half of this is passed as the radius with integer division, so 27 pixels at density
            // 3 gives a radius of 13.
            int radius = DensityUtil.dpToPx(getContext(), 9);
            int height = DensityUtil.dpToPx(getContext(), 32);
            int vHeight = getHeight();
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ff0000"));
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The center x sits half the right padding in from the edge, so width 300 with padding
            // 20 gives 290. The center y sits 32dp above the bottom, which is 24 on a 120-pixel
            // view at density 3.
            canvas.drawCircle(vWidth - getPaddingRight() / 2, vHeight - height, radius / 2, paint);
        }
    }

    public void setTipVisibility(int visibility) {
        this.tipVisibility = visibility;
        // The redraw makes onDraw pick up the new value.
        invalidate();
    }
}
