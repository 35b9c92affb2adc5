/*
 * A square ring-and-arc countdown indicator. The constructor reads colours, stroke width and a
 * gradient flag from styled attributes. onMeasure forces a square no bigger than the screen or the
 * offered space. onDraw uses one paint to draw a full ring in firstColor, then a progress arc in
 * secondColor that starts at the top and sweeps clockwise in proportion to currentValue over
 * maxValue. The setters change these fields and request a redraw.
 */
package com.wellara.chorus.gift.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;

public class CountDownProgressBar extends View {

    /**
     * Divisor for the sweep angle; nothing shown changes it, so currentValue is read as a
     * percentage.
     */
    private int maxValue = 100;

    private float currentValue;

    private Paint firstPaint, secondPaint;

    private int circleWidth;

    private int firstColor, secondColor;

    private boolean gradientEnabled = false;

    /**
     * Used only when gradientEnabled is set; setColorArray replaces it.
     */
    private int[] gradientColors = new int[]{Color.parseColor("#2FEAD3"), Color.parseColor("#2FEAD3")};

    private float sweepAngle;

    public CountDownProgressBar(Context context) {
        this(context, null);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CountDownProgressBar, defStyle, 0);
        int n = ta.getIndexCount();
        // Only attributes present in the XML appear in the index list, so fields whose attributes
        // are absent keep their Java defaults, such as a circleWidth of 0.
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            // The raw index values pick which field each attribute fills; the default passed to
            // getColor or getDimensionPixelSize applies only if that value cannot be resolved.
            if (attr == 4) {
                firstColor = ta.getColor(attr, 0);
            } else if (attr == 6) {
                secondColor = ta.getColor(attr, getResources().getColor(R.color.color_2FEAD3));
            } else if (attr == 3) {
                //类型转换 ，屏幕密度来设置控件
                circleWidth = ta.getDimensionPixelSize(attr, DensityUtil.dp2px(getContext(), 6.0f));
            } else if (attr == 5) {
                gradientEnabled = ta.getBoolean(attr, false);
            }
        }
        // Recycled once every value has been copied into fields.
        ta.recycle();
        firstPaint = new Paint();
        firstPaint.setAntiAlias(true);
        firstPaint.setDither(true);
        firstPaint.setStrokeWidth(circleWidth);
        secondPaint = new Paint();
        secondPaint.setAntiAlias(true);
        secondPaint.setDither(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 300x500 spec on a larger screen gives min(300, 500), so the view measures
        // 300x300.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int realWidth = MeasureSpec.getSize(widthMeasureSpec);
        int realHeight = MeasureSpec.getSize(heightMeasureSpec);
        width = Math.min(width, realWidth);
        height = Math.min(height, realHeight);
        width = Math.min(width, height);
        height = width;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke is taken off the radius so the stroke stays inside the view: width 300
        // and circleWidth 12 give centre 150 and radius 144.
        int centre = getWidth() / 2;
        int radius = centre - circleWidth / 2;
        // The same paint also draws the arc, so any gradient and shadow from the previous frame
        // must be cleared before drawing the ring.
        firstPaint.setShader(null);
        firstPaint.clearShadowLayer();
        firstPaint.setColor(firstColor);
        firstPaint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(centre, centre, radius, firstPaint); // 此处显示圆圈
        // The arc's bounding box matches the ring exactly, so the arc lies on top of it.
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        if (gradientEnabled) {
            // The gradient runs diagonally from one inset corner to the other, and mirror mode
            // repeats it in reverse beyond those ends.
            LinearGradient linearGradient = new LinearGradient(circleWidth, circleWidth, getMeasuredWidth() - circleWidth, getMeasuredHeight() - circleWidth, gradientColors, null, Shader.TileMode.MIRROR);
            firstPaint.setShader(linearGradient);
        }
        // The shadow is set after the ring is drawn, so only the arc carries it.
        firstPaint.setShadowLayer(10, 10, 10, Color.BLUE);
        firstPaint.setColor(secondColor); //进度弧的颜色
        firstPaint.setStrokeCap(Paint.Cap.ROUND);    //圆角笔帽
        // Example: a currentValue of 25 with maxValue 100 gives 25 * 360 / 100 = 90 degrees, a
        // quarter arc from the top, since -90 is twelve o'clock.
        sweepAngle = 1.0f * currentValue * 360 / maxValue;
        canvas.drawArc(oval, -90, sweepAngle, false, firstPaint); //参数二为起始角度    从上方开始  参数三为圆弧角度，360就是一圆
    }

    public void setCircleWidth(int circleWidth) {
        // The argument is read as dp and converted to pixels: 6 becomes 18 pixels at density 3.
        this.circleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circleWidth, getResources().getDisplayMetrics());
        firstPaint.setStrokeWidth(this.circleWidth);
        invalidate();
    }

    public void setFirstColor(int firstColor) {
        this.firstColor = firstColor;
        // onDraw sets the paint colour again from the fields on every frame, so what lasts from
        // this setter is the stored field.
        firstPaint.setColor(this.firstColor);
        invalidate();
    }

    public void setSecondColor(int secondColor) {
        this.secondColor = secondColor;
        // This also sets firstPaint, not secondPaint; the arc takes its colour from the stored
        // field when onDraw runs.
        firstPaint.setColor(this.secondColor);
        invalidate();
    }

    public void setColorArray(int[] colorArray) {
        this.gradientColors = colorArray;
        invalidate();
    }

    public void setCurrentValue(float currentValue) {
        // Only stores the value; the arc reflects it on the next draw.
        this.currentValue = currentValue;
    }
}
