/*
 * Takes horizontal drags away from its children once they pass the system touch slop and the list
 * can still scroll toward its end, and at that point asks its parent to stop intercepting. Down,
 * up and cancel leave the parent free to intercept, and with no adapter or no items it always is.
 * touchSlop is read from ViewConfiguration in each constructor, and the down position is kept
 * between calls.
 */
package com.quavatro.cyvozo.base.ui.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalRecyclerView extends RecyclerView {

	public HorizontalRecyclerView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public HorizontalRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}


	private boolean touchTracking = false;
	private float touchDownX;
	private float touchDownY;

	
	private int touchSlop;
	/**
	 * 横向滑动时让父布局捕捉不到本View的touch event
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		ViewParent parent = getParent();
		if (parent == null) {
			return super.onInterceptTouchEvent(event);
		}
		if (getAdapter() == null || getAdapter().getItemCount() <= 0) {
			parent.requestDisallowInterceptTouchEvent(false);
			return super.onInterceptTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchTracking = true;
				touchDownX = event.getX();
				touchDownY = event.getY();
				parent.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:

				if (touchTracking) {
					int xDiff = (int) Math.abs(event.getX() - touchDownX);
					int yDiff = (int) Math.abs(event.getY() - touchDownY);
					// handle 表示此事件是否由当前View处理
					boolean handle = xDiff > touchSlop && xDiff >= yDiff;
					if (handle) {
						handle = canScrollHorizontally(1);
					}
					if (handle) {
						parent.requestDisallowInterceptTouchEvent(true);
						// Returning true takes the rest of the gesture away from the child under
						// the finger.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				parent.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_UP:
				parent.requestDisallowInterceptTouchEvent(false);
				break;
		}

		return super.onInterceptTouchEvent(event);
	}

}
