/*
 * A TextView that, after the normal measure pass, cuts its measured height by the extra line
 * spacing below its last visible line. It can also pass text through toHalfWidth before showing
 * it.
 */
package com.galleza.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galleza.common.ui.R;

/**
 * 行间距较多的TextView，修正固定行间距
 */
public class LineSpaceExtraTextView extends TextView {

    private Rect textBounds;
    private Rect lastLineBounds;

    private boolean fullWidth = false;

    public LineSpaceExtraTextView(Context context) {
        super(context);
        initRects();
    }

    public LineSpaceExtraTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = this.getResources().obtainAttributes(attrs, R.styleable.LineSpaceExtraTextView);
        // Only this two-argument constructor reads useFullWidth from XML.
        fullWidth = a.getBoolean(R.styleable.LineSpaceExtraTextView_useFullWidth, false);
        a.recycle();
        initRects();
    }

    public LineSpaceExtraTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRects();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight() - computeBottomSpacing();
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * @return bottom spacing in pixels, which should be taken from measured height
     */
    private int computeBottomSpacing() {
        if (getLineCount() > 0) {
            int last = getLineCount() - 1;
            // Lines past maxLines are laid out but not shown, so the trim is measured on the last
            // shown line.
            int bottomVisibleLine = Math.min(getMaxLines(), getLineCount()) - 1;
            if (bottomVisibleLine >= 0) {
                Layout layout = getLayout();
                // getLineBounds returns the line's baseline, and adding the font descent gives
                // where the glyphs end. textBounds.bottom also includes the line spacing. Example:
                // bottom 120, baseline 100 and descent 8 give a trim of 12.
                int bottomLineBottomWithoutSpacing = getLineBounds(bottomVisibleLine, textBounds) + layout.getPaint().getFontMetricsInt().descent;
                getLineBounds(last, lastLineBounds);
                int nonVisibleHeight = lastLineBounds.bottom - textBounds.bottom;
                // Trims only when the measured height equals the layout height minus the hidden
                // lines, that is, when the height came from the text and not from a fixed size.
                if (getMeasuredHeight() == (layout.getHeight() - nonVisibleHeight)) {
                    return textBounds.bottom - bottomLineBottomWithoutSpacing;
                }
            }
        }
        return 0;
    }

    private void initRects() {
        textBounds = new Rect();
        lastLineBounds = new Rect();
    }

    public void setFullWidthText(CharSequence str, boolean isFullWidth) {
        fullWidth = isFullWidth;
        if (fullWidth) {
            setText(toHalfWidth(str.toString()));
        } else {
            setText(str);
        }
    }

    public String toHalfWidth(String input) {
        char[] charArray = input.toCharArray();
        for (int i = 0; i < charArray.length; ++i) {
            if (charArray[i] == 12288) {//charArray[i] 为全角空格
                charArray[i] = (char) 32;
            } else if (charArray[i] > 65280 && charArray[i] < 65375) {
                // Shifts each char strictly between 65280 and 65375 down by 65248, so 65281
                // becomes 33. Char 12288 is turned into 32 by the branch above.
                charArray[i] = (char) (charArray[i] - 65248);
            }
        }
        return new String(charArray);
    }
}
