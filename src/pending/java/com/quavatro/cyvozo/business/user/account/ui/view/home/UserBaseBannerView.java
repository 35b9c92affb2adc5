/*
 * Abstract auto-scrolling banner. setData hands a list to the pager adapter, toggles this view and
 * the indicator, and starts or stops a timer handler that advances the pager every 5 seconds. The
 * protected viewPager, adapter and indicator are never assigned here, so a subclass must set them
 * (the indicator through setIndicator) before setData or the loop controls are used. LoopHandler
 * reaches the banner only through a weak reference and drops messages while paused.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class UserBaseBannerView<T> extends CustomBaseViewLinear implements ViewPager.OnPageChangeListener, BannerBasePagerAdapter.BannerListener {

    private final String tag = UserBaseBannerView.class.getSimpleName();
    protected InkeViewPager viewPager;
    protected BannerBasePagerAdapter<T> adapter;
    protected SlidingIndicator indicator;

    public UserBaseBannerView(Context context) {
        super(context);
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    public void setOnRequestDisallowInterceptTouchEventListener(InkeViewPager.OnDisallowInterceptListener listener) {
        viewPager.setOnRequestDisallowInterceptTouchEventListener(listener);
    }

    public void setData(List<T> items) {
        Log.d(tag, "setData():" + items);
        // The adapter gets the list before the empty check, so a null or empty list also replaces
        // its old items.
        adapter.setData(items);
        if ( null == items || items.size() <= 0) {
            stopLoop();
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int count = items.size();
        indicator.setCount(count);
        int current = viewPager.getCurrentItem();
        // Only a fresh pager at 0 with several items is moved to the middle of the int range,
        // aligned down to a multiple of count. For count 4, 1073741823 % 4 = 3, so the start is
        // 1073741820.
        if (current == 0 && count > 1) {
            current = Integer.MAX_VALUE / 2;
            int dis = Integer.MAX_VALUE / 2 % count;
            if (dis != 0) {
                current = Integer.MAX_VALUE / 2 - dis;
            }
            viewPager.setCurrentItem(current);
        }

        int select = adapter.getRealPosition(current);
        indicator.setCurrentPosition(select);

        Log.d(tag, "setData() size:" + count + " current=" + current + "  real dis_slt=" + select);
        // A single item gets no indicator and no auto-advance.
        if (count < 2) {
            indicator.setVisibility(View.GONE);
            stopLoop();
        } else {
            indicator.setVisibility(View.VISIBLE);
            startLoop();
        }
    }

    /**
     * Holds the banner by weak reference so delayed messages do not keep a detached banner
     * reachable; paused makes handleMessage ignore every message.
     */
    private static class LoopHandler extends Handler {
        private static final String tag = LoopHandler.class.getSimpleName();
        private WeakReference<UserBaseBannerView> bannerRef;
        private int currentPosition = 0;
        private boolean paused = false;

        protected LoopHandler(WeakReference<UserBaseBannerView> bannerRef) {
            this.bannerRef = bannerRef;
        }

        public void resume() {
            this.paused = false;
        }

        public void pause() {
            this.paused = true;
        }

        @Override
        public void handleMessage(Message msg) {

            if (paused) {
                return;
            }

            UserBaseBannerView view = bannerRef.get();
            Log.d(tag, "receive message " + msg.what);
            if (view == null) {
                Log.d(tag, "baseBannerView == null,return");
                return;
            }

            // Clearing pending advances first keeps a single chain alive even if startLoop ran
            // several times.
            if (view.loopHandler.hasMessages(1)) {
                view.loopHandler.removeMessages(1);
            }

            switch (msg.what) {
                // Advance: read the pager's current item, step by one, wrap at the adapter's
                // count, animate there and schedule the next advance. With fewer than two pages it
                // returns without rescheduling, which ends the chain until startLoop runs.
                case 1:
                    if (view.viewPager != null)
                        currentPosition = view.viewPager.getCurrentItem();
                    currentPosition = currentPosition + 1;
                    int count = view.adapter.getCount();
                    if (count < 2)
                        return;
                    if (currentPosition >= count) {
                        currentPosition = currentPosition % count;
                    }
                    if (view.viewPager != null)
                        view.viewPager.setCurrentItem(currentPosition, true);

                    view.loopHandler.sendEmptyMessageDelayed(1, 5000L);
                    break;
                // Schedules an advance after 5 seconds without moving the pager now.
                case 3:
                    view.loopHandler.sendEmptyMessageDelayed(1, 5000L);

                    break;
                // Stores arg1 and then falls through; the next advance replaces it with the
                // pager's current item when a pager exists.
                case 4:
                    currentPosition = msg.arg1;
                default:
                    break;
            }


        }
    }

    private LoopHandler loopHandler = new LoopHandler(new WeakReference(this));

    public void startLoop() {
        Log.d(tag, "startLoop()===");
        if (loopHandler == null) {
            return;
        }
        // Unpausing must come first, or the handler would drop the advance when it arrives.
        loopHandler.resume();
        loopHandler.sendEmptyMessageDelayed(1, 5000L);
    }

    public void stopLoop() {
        Log.d(tag, "stopLoop()===");
        if (loopHandler == null) {
            return;
        }
        // Pausing also makes messages 3 and 4 be ignored until startLoop runs again.
        loopHandler.pause();
        loopHandler.removeMessages(1);
    }

    /**
     * The passed view must be a SlidingIndicator; any other type throws ClassCastException.
     */
    public void setIndicator(View indicator) {
        this.indicator = ((SlidingIndicator) indicator);
    }

    protected abstract int getReallyHeight();
}
