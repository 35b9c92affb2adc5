/*
 * Draws outlined text by pairing this TextView with a hidden second TextView built from the same
 * attributes. The second view's paint strokes 2 px outlines in a colour resource, overridable
 * through setBorderTextColor. Text, gravity, visibility, layout params, measure and layout are
 * mirrored onto it. In onDraw it paints first, so the normal fill lands on top of the outline.
 */
package com.quavatro.cyvozo.base.ui.view.heartpraise;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.R;

public class StrokeTextView extends TextView {
    private TextView strokeView = null;

    public StrokeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Built from the same attributes so font, size and padding match, making the outline line
        // up with the filled glyphs.
        strokeView = new TextView(context, attrs);
        setupStroke();
    }

    public StrokeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs, defStyle);
        setupStroke();
    }

    private void setupStroke() {
        final TextPaint paint = strokeView.getPaint();
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(getResources().getColor(R.color.inke_color_57));
        strokeView.setGravity(getGravity());

    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, BufferType.NORMAL);
        // TextView's own constructor calls setText before strokeView is assigned, so the outline
        // view may not exist yet on the first call.
        if (strokeView != null) {
            strokeView.setText(text);
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        strokeView.setVisibility(visibility);
    }

    public void setBorderTextColor(final int color) {
        strokeView.setTextColor(color);
    }

    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final CharSequence text = strokeView.getText();

        // Text can reach this view without going through the override above, so the outline's text
        // is compared and resynced before measuring.
        if (text == null || !text.equals(getText())) {
            strokeView.setText(getText());
            this.postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Given the same bounds as this view so both lay out their text identically.
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: drawing the outline first lets super.onDraw paint the fill over its inner
        // half.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }
}
