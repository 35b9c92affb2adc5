/*
 * A banner view: setData fills the adapter, the indicator follows the page shown, and a Handler
 * moves the pager forward every 5000 ms. With two or more items the adapter's count is huge, so
 * each page index is mapped back to an item with a modulo. setData starts or stops the loop. Each
 * message the handler acts on first removes any queued advance, so repeated calls do not stack
 * timers. The viewPager, indicator and adapter fields must be assigned before setData or the
 * listener setter runs.
 */
package com.quavatro.cyvozo.base.ui.banner;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;

import java.util.List;

public abstract class BaseBannerView<T> extends CustomBaseViewLinear implements ViewPager.OnPageChangeListener, BannerBasePagerAdapter.OnItemClickListener {

    private final String TAG = BaseBannerView.class.getSimpleName();

    protected InkeViewPager viewPager;
    protected SlidingIndicator indicator;
    protected BannerBasePagerAdapter<T> adapter;

    /**
     * The handler reaches the view only through a weak reference, so delayed messages do not keep
     * the view strongly referenced.
     */
    private AutoScrollHandler autoScrollHandler = new AutoScrollHandler(new java.lang.ref.WeakReference<BaseBannerView>(this));


    public BaseBannerView(Context context) {
        super(context);
    }


    public void setOnRequestDisallowInterceptTouchEventListener(InkeViewPager.OnRequestDisallowInterceptListener onRequestDisallowInterceptTouchEventListener) {
        viewPager.setOnRequestDisallowInterceptTouchEventListener(onRequestDisallowInterceptTouchEventListener);
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    /**
     * Replaces the adapter's items. A null or empty list hides the whole view and stops scrolling;
     * otherwise the view is shown, the indicator gets the count and auto-scroll restarts.
     */
    public void setData(final List<T> datas) {


        new StringBuilder().append("setData():").append(datas);

        // 先清空
        adapter.items.clear();

        if (datas != null && datas.size() > 0) {
            adapter.items.addAll(datas);
        }

        adapter.notifyDataSetChanged();

        if (datas != null && datas.size() > 0) {
            setVisibility(VISIBLE);
        } else {
            stopAutoPlay();
            setVisibility(GONE);
            return;
        }

        int size = datas.size();
        indicator.setCount(size);

        // Only a pager still at page 0 is moved; a pager already scrolled keeps its page, and the
        // indicator is resynced to it below.
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == 0) {
            if (size > 1) {
                // Rounds the start down to a multiple of size so it maps to item 0: with 4 items,
                // 1073741823 % 4 = 3 gives page 1073741820, while with 3 items the remainder is 0
                // and the page stays.
                currentItem = 1073741823;
                int i = currentItem % size;
                if (i != 0) {
                    currentItem -= i;
                }
                viewPager.setCurrentItem(currentItem);
            }
        }

        BannerBasePagerAdapter<T> adapter = this.adapter;
        int pos = currentItem % adapter.items.size();
        if (pos < 0) {
            pos += adapter.items.size();
        }
        indicator.setSelectedIndex(pos);

        new StringBuilder().append("setData() size:").append(size).append(" current=").append(currentItem).append("  real position=").append(pos);
        // A single item gets no indicator and no timer, matching the adapter's count of 1.
        if (size < 2) {
            indicator.setVisibility(GONE);
            stopAutoPlay();
            return;
        } else {
            indicator.setVisibility(VISIBLE);
        }

        if (autoScrollHandler != null) {
            // Clearing paused lets handleMessage act again after an earlier stopAutoPlay; the
            // first advance comes 5000 ms later.
            this.autoScrollHandler.paused = false;
            this.autoScrollHandler.sendEmptyMessageDelayed(AutoScrollHandler.SWITCH_TO, AutoScrollHandler.DURATION_DEFAULT);
        }
    }

    private void stopAutoPlay() {
        // Setting paused makes handleMessage ignore every later message until setData clears it;
        // removing SWITCH_TO cancels the queued advance.
        if (this.autoScrollHandler == null) return;
        this.autoScrollHandler.paused = true;
        this.autoScrollHandler.removeMessages(AutoScrollHandler.SWITCH_TO);
    }

    private static class AutoScrollHandler extends android.os.Handler {
        /** message what's name */
        static final int SWITCH_TO = 1;
        static final int PAUSE = 2;
        static final int RESUME = 3;
        static final int SWITCH_TO_POSITON = 4;

        private static final String TAG = "BaseBannerView$a";

        /** time for loop */
        static final int DURATION_DEFAULT = 5000;

        private java.lang.ref.WeakReference<BaseBannerView> viewRef;
        boolean paused = false;
        /**
         * Read back from the pager before each SWITCH_TO; SWITCH_TO_POSITON also overwrites
         * it.
         */
        private int currentPosition = 0;


        protected AutoScrollHandler(java.lang.ref.WeakReference<BaseBannerView> viewRef) {
            this.viewRef = viewRef;
        }


        @Override
        public void handleMessage(Message msg) {
            // 如果paused 的话就不继续了.
            if (paused) {
                return;
            }
            BaseBannerView view = viewRef.get();
            new StringBuilder().append("receive message ").append(msg.what) ;
            if (view == null) {
                return;
            }
            // Removing the queued advance first means SWITCH_TO and RESUME restart the 5000 ms
            // interval instead of adding a second timer.
            if (view.autoScrollHandler.hasMessages(SWITCH_TO)) {
                // 这里是每次也去移除, 如果进行了开始了
                view.autoScrollHandler.removeMessages(SWITCH_TO);
            }
            switch (msg.what) {
                // PAUSE stops the loop only through the removal above and does not set paused;
                // RESUME schedules a fresh advance.
                case PAUSE:
                    return;
                case RESUME:
                    view.autoScrollHandler.sendEmptyMessageDelayed(SWITCH_TO, DURATION_DEFAULT);
                    return;
                case SWITCH_TO_POSITON:
                    // When the pager is set, the next SWITCH_TO replaces this stored value with
                    // the pager's current page.
                    currentPosition = msg.arg1;
                    return;
                case SWITCH_TO:
                    if (view.viewPager != null) {
                        currentPosition = view.viewPager.getCurrentItem();
                    }
                    // Advances one page from where the pager actually is, so a manual swipe moves
                    // the starting point.
                    currentPosition++;
                    int count = view.adapter.getCount();
                    // With fewer than two pages the loop ends here without rescheduling.
                    if (count < 2) {
                        return;
                    } else {
                        // Wraps past the end: from page Integer.MAX_VALUE - 1 the next value
                        // equals count and becomes 0.
                        currentPosition = (currentPosition >= count) ? (currentPosition % count) : currentPosition;
                        if (view.viewPager != null) {
                            view.viewPager.setCurrentItem(currentPosition, true);
                        }
                        // 继续轮播
                        view.autoScrollHandler.sendEmptyMessageDelayed(SWITCH_TO, DURATION_DEFAULT);
                    }
                    return;
                default:
                    return;
            }
        }
    }

    protected abstract int getReallyHeight();

}
