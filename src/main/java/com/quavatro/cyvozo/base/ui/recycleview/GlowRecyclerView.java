/*
 * A RecyclerView that shares touch handling with its parent while it has items. On down it asks
 * the parent not to intercept. On move it keeps that request only while the gesture is at least as
 * horizontal as vertical and the list can still scroll toward its end. On up or cancel it lets the
 * parent intercept again. Each such request is also reported to an optional
 * DisallowInterceptListener.
 */
package com.quavatro.cyvozo.base.ui.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

public class GlowRecyclerView extends RecyclerView {

	public GlowRecyclerView(Context context) {
		super(context);
	}

	public GlowRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GlowRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
			int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
				dyUnconsumed, offsetInWindow);
		// Always report that the nested scroll was not dispatched.
		return false;
	}

	public interface DisallowInterceptListener {
		void onDisallowIntercept(GlowRecyclerView view, boolean disallow);
	}

	private DisallowInterceptListener disallowListener;

	public void setOnRequestDisallowInterceptTouchEventListener(
            DisallowInterceptListener listener) {
		disallowListener = listener;
	}

	/**
	 * Sends the same flag to the parent and then to the listener; either of them may be absent.
	 */
	private void requestDisallowIntercept(boolean disallow) {
		final ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
		final DisallowInterceptListener listener = disallowListener;
		if (listener != null) {
			listener.onDisallowIntercept(GlowRecyclerView.this, disallow);
		}
	}

	private boolean touchTracking = false;
	private float touchDownX;
	private float touchDownY;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			ViewParent parent = getParent();
			if (parent == null) {
				return super.dispatchTouchEvent(event);
			}
			// With no adapter or no items, the parent is always free to intercept.
			if (getAdapter() == null || getAdapter().getItemCount() <= 0) {
				requestDisallowIntercept(false);
				return super.dispatchTouchEvent(event);
			}
			final float x = event.getX();
			final float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				requestDisallowIntercept(true);
				touchTracking = true;
				touchDownX = x;
				touchDownY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchTracking) {
					// There is no touch slop here, so the first move decides. For example, 30 px
					// across and 10 down keeps the parent out if the list can still scroll, while
					// 10 across and 30 down lets it in.
					int xDiff = (int) Math.abs(x - touchDownX);
					int yDiff = (int) Math.abs(y - touchDownY);
					// handle 表示此事件是否由当前View处理
					boolean handle = xDiff >= yDiff;
					if (handle) {
						// Only the positive direction is checked, so at the end of the list the
						// parent gets horizontal drags back.
						handle = canScrollHorizontally(1);
					}

					requestDisallowIntercept(handle);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				requestDisallowIntercept(false);
				break;
			case MotionEvent.ACTION_UP:
				requestDisallowIntercept(false);
				break;
			default:
				break;
			}
			return super.dispatchTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
