/*
 * ViewPager that negotiates touch ownership with its parent. It claims the gesture on a down
 * event, keeps it while movement is mostly horizontal, and hands it back for mostly vertical
 * movement and on up or cancel. Each decision goes to the parent and, mirrored, to an optional
 * listener, and strongly downward drags are also reported through the image callback. Exceptions
 * from dispatching or intercepting are caught and printed rather than thrown.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.business.room.ui.callback.CommonShowCallback;

public class UserInkeViewPager extends ViewPager {

    /**
     * Down position, compared against each later move to find the drag direction; touching gates
     * move handling until a first down arrives.
     */
    private float downX;
    private float downY;
    private boolean touching = false;

    public interface OnDisallowInterceptListener {
        void onDisallowIntercept(UserInkeViewPager viewPager, boolean disallow);
    }

    private OnDisallowInterceptListener disallowListener;

    public UserInkeViewPager(Context context) {
        super(context);
    }

    public UserInkeViewPager(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    public void setOnRequestDisallowInterceptTouchEventListener(OnDisallowInterceptListener listener) {
        this.disallowListener = listener;
    }

    /**
     * The same flag goes to the parent and the listener so an outer container can follow the
     * pager's choice.
     */
    private void requestDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
        if (disallowListener != null) {
            disallowListener.onDisallowIntercept(this, disallow);
        }
    }

    private CommonShowCallback imageCallback;

    public void setImageCallbak(CommonShowCallback imageCallback) {
        this.imageCallback = imageCallback;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        try {
            if (getParent() == null) {
                return super.dispatchTouchEvent(ev);
            }
            // With no pages there is nothing to swipe, so the parent is left free to intercept.
            if (getAdapter() == null || getAdapter().getCount() <= 0) {
                requestDisallowIntercept(false);
                return super.dispatchTouchEvent(ev);
            }

            float x = ev.getX();
            float y = ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    requestDisallowIntercept(true);
                    touching = true;
                    downX = x;
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touching) {
                        //滑动方向
                        int deltX = (int) Math.abs(x - downX);
                        // Casting truncates each distance. Example: 30 px across and 12 px down
                        // gives 30 ≥ 12, so disallow is true and the pager keeps the gesture; ties
                        // also count as horizontal.
                        int deltY = (int) Math.abs(y - downY);

                        //竖直方向时允许父控件拦截
                        boolean disallow = deltX < deltY ? false : true;

                        //手指向下且以竖直方向为主
                        if (y - downY > 0 && deltY - deltX > 10) {
                            // Fires on every move event meeting the test, e.g. 25 px down and 10
                            // px across (15 > 10). A null callback makes this throw, and the catch
                            // below returns false for the event.
                            imageCallback.onPullDown();
                        }

                        requestDisallowIntercept(disallow);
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
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        // If the superclass throws, true is returned, so the pager takes the event stream instead
        // of passing it on.
        boolean b = true;
        try {
            b = super.onInterceptTouchEvent(paramMotionEvent);
        } catch (Exception localIllegalArgumentException) {
            localIllegalArgumentException.printStackTrace();
        }
        return b;
    }
}
