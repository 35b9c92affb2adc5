/*
 * TextView that sizes and draws itself to the tight ink bounds of its text, without padding or
 * font ascent and descent. measureText fills textBounds from the paint, onMeasure uses that
 * rectangle's width and height, and onDraw shifts the text so the ink starts at the view's
 * top-left. The text is drawn as a single line with drawText, and super.onDraw is not called.
 */
package com.quavatro.cyvozo.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewWithoutPadding extends AppCompatTextView {

    private final Rect textBounds = new Rect();

    public TextViewWithoutPadding(Context context) {
        super(context);
    }

    public TextViewWithoutPadding(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithoutPadding(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = measureText();

        int left = textBounds.left;
        // Example: with bounds left 2, top -30 and bottom 8, the offset makes bottom 38, so the
        // text is drawn at x=-2, y=38-8=30. That puts the top of the ink on row 0 and its left
        // edge at x 0.
        int top = textBounds.bottom;
        textBounds.offset(-textBounds.left, -textBounds.top);
        getPaint().setColor(getCurrentTextColor());
        canvas.drawText(text, -left, textBounds.bottom - top, getPaint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureText();
        // The size is the extent of the bounds; for example, top -30 and bottom 8 give a height of
        // 38.
        setMeasuredDimension(textBounds.right - textBounds.left,
                -textBounds.top + textBounds.bottom);
    }

    private String measureText() {
        String text = getText().toString();
        int length = text.length();
        getPaint().getTextBounds(text, 0, length, textBounds);
        // Empty text is forced to zero width, whatever getTextBounds left in the rectangle.
        if (length == 0) {
            textBounds.right = textBounds.left;
        }

        return text;
    }
}
