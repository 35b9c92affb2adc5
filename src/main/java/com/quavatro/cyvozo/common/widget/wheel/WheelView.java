/*
 * Draws the rows around currentItem by rebinding one cached adapter view per row, shifted by
 * scrollOffset during a drag. Every half item of movement steps currentItem through
 * setCurrentItem, so listeners hear each step, and release drops the offset so the current row
 * snaps back to the centre. An adapter's notifyDataChanged reaches onDataChanged through the
 * observer set in setViewAdapter.
 */
package com.quavatro.cyvozo.common.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.common.widget.wheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: five items of its adapter, the current one in the middle between two lines.
 * Dragging turns it item by item; listeners hear every change of the current item.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelAdapter adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 40 dp in pixels, e.g. 80 px at density 2; onMeasure asks for five of these, 400 px plus
     * padding.
     */
    private final int itemHeight;
    /**
     * Vertical pixel shift of all rows during a drag. onTouchEvent keeps it within about half an
     * item, except at either end of the list, where it can grow until release.
     */
    private float scrollOffset;
    private float lastY;
    /**
     * The one view reused for every row; it is dropped whenever the adapter or its data changes.
     */
    private View cachedView;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        this.adapter = adapter;
        cachedView = null;
        if (adapter != null) {
            adapter.setDataObserver(new Runnable() {
                @Override
                public void run() {
                    onDataChanged();
                }
            });
        }
        onDataChanged();
    }

    public AbstractWheelAdapter getViewAdapter() {
        return adapter;
    }

    private void onDataChanged() {
        int count = itemsCount();
        // After the data shrinks, a current item past the end moves to the last one; an empty
        // adapter leaves it unchanged.
        if (count > 0 && currentItem >= count) {
            setCurrentItem(count - 1);
        }
        cachedView = null;
        invalidate();
    }

    private int itemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Clamped to the adapter's range; listeners hear of it only when the item changes. */
    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count <= 0) {
            return;
        }
        // With 10 items, 12 becomes 9 and -3 becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        // Resetting the offset puts the new item straight into the centre; moveBy restores it
        // during a drag.
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // A copy is iterated so a listener may add or remove listeners from inside its
            // callback.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        int width = getWidth();
        float center = getHeight() / 2f;
        // Seven indices, one beyond each end of the five visible, so rows partly scrolled into
        // view are drawn too.
        for (int i = currentItem - VISIBLE_ITEMS / 2 - 1; i <= currentItem + VISIBLE_ITEMS / 2 + 1; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            // Passing the cached view rebinds that same view to each index in turn; it is laid out
            // and drawn before the next index reuses it.
            View view = adapter.getItem(i, cachedView, null);
            if (view == null) {
                continue;
            }
            cachedView = view;
            view.setLayoutParams(new ViewGroup.LayoutParams(width, itemHeight));
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            // With height 400, item height 80 and current item 4, index 5 starts at 200 - 40 + 80
            // = 240 plus the offset, just below the centre row.
            float top = center - itemHeight / 2f + (i - currentItem) * itemHeight + scrollOffset;
            int save = canvas.save();
            canvas.translate(0, top);
            view.setAlpha(i == currentItem ? 1f : 0.5f);
            view.draw(canvas);
            canvas.restoreToCount(save);
        }
        canvas.drawLine(0, center - itemHeight / 2f, width, center - itemHeight / 2f, linePaint);
        canvas.drawLine(0, center + itemHeight / 2f, width, center + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps scrolling parents from taking the drag away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Past half an item, the offset shifts by a whole item and the index steps. With
                // item height 80, a 50 px drag down leaves -30 and selects the previous item. Both
                // loops stop at the first and last item.
                while (scrollOffset > itemHeight / 2f && currentItem > 0) {
                    scrollOffset -= itemHeight;
                    moveBy(-1);
                }
                while (scrollOffset < -itemHeight / 2f && currentItem < itemsCount() - 1) {
                    scrollOffset += itemHeight;
                    moveBy(1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // There is no fling or settle: the offset is dropped and the current item jumps
                // back to the centre.
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveBy(int delta) {
        // setCurrentItem zeroes the offset, so it is saved and restored to keep the unconsumed
        // part of the drag.
        float offset = scrollOffset;
        setCurrentItem(currentItem + delta);
        scrollOffset = offset;
    }
}
