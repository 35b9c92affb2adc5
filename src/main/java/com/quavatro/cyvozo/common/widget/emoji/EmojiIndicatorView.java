/*
 * Draws a horizontal row of page dots, centred in the view. initIndicator sets the count and moves
 * the selection to the first dot. switchPage moves the selection. Both force a redraw.
 */
package com.quavatro.cyvozo.common.widget.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under the emoji pager: one dot per page, the current page's dot dark, the others light.
 */
public class EmojiIndicatorView extends View {

    private static final int COLOR_SELECTED = 0xFF666666;
    private static final int COLOR_NORMAL = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int pageCount;
    private int current;

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot size and spacing are in dp. On a density 2 screen, the radius is 6 px and the gap is
        // 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
    }

    /** Shows count dots with the first selected. */
    public void initIndicator(int count) {
        pageCount = Math.max(0, count);
        current = 0;
        invalidate();
    }

    /** Moves the selection from page from to page to. */
    public void switchPage(int from, int to) {
        // A target outside 0 to pageCount minus 1 is ignored, and the current dot stays selected.
        if (to < 0 || to >= pageCount) {
            return;
        }
        current = to;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero pages or a single page draws nothing.
        if (pageCount <= 1) {
            return;
        }
        float step = radius * 2 + gap;
        // For 4 pages at density 2: the row is 4*12+3*16=96 px and the step is 28 px. In a 200 px
        // wide view, the first centre is at (200-96)/2+6=58, followed by 86, 114 and 142.
        float width = pageCount * radius * 2 + (pageCount - 1) * gap;
        float x = (getWidth() - width) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == current ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
