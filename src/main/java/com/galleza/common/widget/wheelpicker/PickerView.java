/*
 * Draws the adapter's items as a vertical wheel driven by a single pixel position. GestureDetector
 * drags change position directly, and flings hand it to an OverScroller. computeScroll copies the
 * scroller's value back on each frame. settle snaps the position to the nearest multiple of
 * itemHeight when the finger lifts with no animation running, or when an animation ends between
 * rows. In loop mode position is unbounded and indexes wrap modulo the count; otherwise it is
 * clamped to 0 through maxPosition. onDraw derives each row's place, colour and fade from position
 * alone.
 */
package com.galleza.common.widget.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.galleza.common.R;
import com.galleza.common.widget.wheelpicker.adapter.WheelAdapter;

/**
 * Wheel picker: the adapter's items in a vertical wheel, the middle row between two divider lines
 * is the current item. Drag or fling to turn it; it always settles on a row. Attributes (PickerView
 * styleable): enableLoop, item_textSize, item_textColor, item_selectedTextColor, item_dividerColor,
 * item_dividerWidth, item_lineSpacingMultiplier, item_gravity.
 */
public class PickerView extends View {

    private WheelAdapter adapter;
    private int visibleCount = 5;
    private boolean loop;
    private float textSize;
    private int textColor;
    private int selectedTextColor;
    private int dividerColor;
    private float dividerWidth;
    private float lineSpacingMultiplier;
    private int itemGravity;

    /** Scroll position in pixels: item i is centred at position i * itemHeight. */
    private float position;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The display density is used as the default divider width, which is one dp in pixels.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PickerView);
        loop = a.getBoolean(R.styleable.PickerView_enableLoop, false);
        textSize = a.getDimension(R.styleable.PickerView_item_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        textColor = a.getColor(R.styleable.PickerView_item_textColor, 0xFFA8A8A8);
        selectedTextColor = a.getColor(R.styleable.PickerView_item_selectedTextColor, 0xFF2A2A2A);
        dividerColor = a.getColor(R.styleable.PickerView_item_dividerColor, 0xFFD5D5D5);
        dividerWidth = a.getDimension(R.styleable.PickerView_item_dividerWidth, density);
        // Floored at 1.2 so that rows are always taller than the text. For example, text of 36px
        // with the default 2.2 gives rows of 79.2px.
        lineSpacingMultiplier = Math.max(1.2f, a.getFloat(R.styleable.PickerView_item_lineSpacingMultiplier, 2.2f));
        itemGravity = a.getInt(R.styleable.PickerView_item_gravity, Gravity.CENTER);
        a.recycle();

        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any fling or settle animation, so the wheel is caught. Returning
                // true lets GestureDetector deliver the scroll and fling events that follow.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y, so dragging up raises position
                // and brings later items into the middle.
                setPosition(position + distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // In loop mode the half-range int bounds act as no limit. Otherwise the fling
                // stays within 0 and maxPosition.
                int min = loop ? Integer.MIN_VALUE / 2 : 0;
                int max = loop ? Integer.MAX_VALUE / 2 : (int) maxPosition();
                // The velocity is negated because position grows as content moves up. Position is
                // cut to an int for the scroller.
                scroller.fling(0, (int) position, 0, (int) -velocityY, 0, 0, min, max);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    private float itemHeight() {
        // Row height in pixels, for example 36 × 2.2 = 79.2.
        return textSize * lineSpacingMultiplier;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float maxPosition() {
        // Position of the last row. With 10 rows of 79.2px it is 712.8; with zero or one item it
        // is 0.
        return Math.max(0, count() - 1) * itemHeight();
    }

    private void setPosition(float newPosition) {
        // In loop mode the position is left unclamped; otherwise it is kept within 0 and
        // maxPosition.
        position = loop ? newPosition : Math.max(0, Math.min(maxPosition(), newPosition));
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Stops any running animation and returns to the first row, clamped against the new
        // adapter's count.
        scroller.forceFinished(true);
        setPosition(0);
        requestLayout();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * The row shown in the middle (0 when there are no items).
     */
    public int getCurrentItem() {
        int count = count();
        if (count == 0) {
            return 0;
        }
        // Picks the nearest row; for example, 120 / 79.2 = 1.52 rounds to 2. In loop mode the
        // double modulo maps negative indexes, so −1 with 10 items gives 9.
        int index = Math.round(position / itemHeight());
        return loop ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        // Jumps without animating. The index is clamped only when loop is off, through
        // setPosition.
        setPosition(index * itemHeight());
    }

    /**
     * How many rows are shown (made odd so one row is in the middle).
     */
    public void setItemsVisibleCount(int count) {
        // Even counts are raised to the next odd number, so 4 becomes 5. Zero or a negative count
        // ends up as 1.
        visibleCount = Math.max(1, count % 2 == 0 ? count + 1 : count);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is visibleCount rows plus vertical padding, for example 5 × 79.2 = 396 px.
        // The width follows the spec.
        int height = (int) (itemHeight() * visibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Settles only when no fling was started by this up event. A fling is snapped in
        // computeScroll once it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    private void settle() {
        // Rounds to the nearest row and clamps it when loop is off. For example, 100 / 79.2 ≈ 1.26
        // rounds to 1, giving a target of 79.2.
        float target = Math.round(position / itemHeight()) * itemHeight();
        if (!loop) {
            target = Math.max(0, Math.min(maxPosition(), target));
        }
        // Animates from the current position to the target over 200 ms, in integer pixels.
        scroller.startScroll(0, (int) position, 0, (int) (target - (int) position), 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The scroller's y becomes the position, clamped again by setPosition when loop is
            // off.
            setPosition(scroller.getCurrY());
            // An animation that ends off an exact row multiple is snapped again; otherwise another
            // frame is requested.
            if (scroller.isFinished() && position % itemHeight() != 0) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float itemHeight = itemHeight();
        // The vertical centre of the content area, with padding taken into account.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerWidth);
        // Two dividers one row height apart frame the middle row. They are drawn even when there
        // are no items.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        if (count == 0) {
            return;
        }

        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent is positive, so this shift puts the text's vertical
        // middle on y.
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        float positionInItems = position / itemHeight;
        // Covers half the visible rows plus one extra on each side for partly shown edge rows. For
        // example, at 1.52 rows with 5 visible, rows −2 to 5 are drawn.
        int first = (int) Math.floor(positionInItems) - visibleCount / 2 - 1;
        int last = (int) Math.ceil(positionInItems) + visibleCount / 2 + 1;
        for (int i = first; i <= last; i++) {
            int index = i;
            if (loop) {
                // Loop mode wraps the index; otherwise rows outside the item range are skipped.
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            float distance = i - positionInItems;
            float y = centerY + distance * itemHeight;
            // Selected while within half a row of the centre.
            boolean selected = Math.abs(distance) < 0.5f;
            paint.setColor(selected ? selectedTextColor : textColor);
            // Fades linearly with distance. With 5 visible rows the divisor is 3.5, so a distance
            // of 2 gives about 0.43, or 109. The floor is 0.2, which is 51.
            paint.setAlpha((int) (255 * Math.max(0.2f, 1f - Math.abs(distance) / (visibleCount / 2f + 1))));
            // String.valueOf turns a null item into "null".
            String text = String.valueOf(adapter.getItem(index));
            float textWidth = paint.measureText(text);
            float x;
            // Only the horizontal gravity bits are compared. Anything other than left or right is
            // centred across the full width, ignoring padding.
            if ((itemGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                x = getPaddingLeft();
            } else if ((itemGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                x = getWidth() - getPaddingRight() - textWidth;
            } else {
                x = (getWidth() - textWidth) / 2f;
            }
            canvas.drawText(text, x, y + baselineShift, paint);
        }
        // Leaves the shared paint at full alpha.
        paint.setAlpha(255);
    }
}
