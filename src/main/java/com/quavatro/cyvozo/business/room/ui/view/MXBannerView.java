/*
 * Wraps a looping BannerViewPager, inflated from a layout, whose slides come from setBanners. When
 * a change listener is set, selecting the last slide posts an AutoScrollTask. After the scroll
 * interval minus one second, the task stops the loop and calls onChangeToLast. Attaching starts
 * the loop and rebuilds the task from the stored listener; detaching stops the loop, cancels any
 * pending task and drops it.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.business.room.model.entity.MxDataModel;
import com.quavatro.cyvozo.business.room.ui.adapter.MXBannerAdapter;
import com.zhpan.bannerview.BannerViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播间Banner
 */
public class MXBannerView extends FrameLayout {
    private BannerViewPager<MxDataModel.MxInfo, MXBannerAdapter.MXBannerHolder> bannerPager;
    //默认滚动的时间间隔
    private int scrollInterval = 5000;
    /**
     * Stored so that onAttachedToWindow can rebuild autoScrollTask after a detach has cleared it.
     */
    private BannerChangeListener changeListener;
    private AutoScrollTask autoScrollTask;

    /**
     * Called by AutoScrollTask after it has stopped the loop on the last slide.
     */
    public interface BannerChangeListener {
        void onChangeToLast();
    }

    public MXBannerView(Context context) {
        this(context, null);
    }

    public MXBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBanner();
    }

    private void initBanner() {
        // attachToRoot is true, so the layout's children are added under this view before
        // findViewById looks up the pager.
        LayoutInflater.from(getContext()).inflate(R.layout.view_mx_banner, this, true);
        bannerPager = findViewById(com.wellara.chorus.R.id.bannerView);
        // The loop interval is taken from scrollInterval at this point, 5000 ms unless changed.
        bannerPager.setAdapter(new MXBannerAdapter())
                .setIndicatorVisibility(GONE)
                .b(false)
                .a(true)
                .setInterval(scrollInterval)
                .g(1)
                .b(DensityUtil.dp2px(getContext(), 10.0F))
                .create();
        bannerPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (changeListener != null) {
                    // A post needs both a listener and a task. With a 5000 ms interval and three
                    // slides, selecting position 2 schedules the task 4000 ms later.
                    if (autoScrollTask != null && bannerPager.getCurrentItem() == bannerPager.getData().size() - 1) {
                        postDelayed(autoScrollTask, scrollInterval - 1000);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Changes both the loop interval and scrollInterval, so the delay of a later last-slide post
     * follows the new value; type 1 gives a 3000 ms loop and a 2000 ms delay.
     */
    public void setBannerScrollSpeed(int typeOfSpeed) {
        if (bannerPager != null) {
            bannerPager.setInterval(resolveScrollInterval(typeOfSpeed));
        }
    }

    /**
     * @param typeOfSpeed 1 为 3000ms 间隔，其余为 5000ms
     */
    private int resolveScrollInterval(int typeOfSpeed) {
        switch (typeOfSpeed) {
            case 1:
                scrollInterval = 3000;
                break;
            default:
                scrollInterval = 5000;
                break;
        }
        return scrollInterval;
    }

    public List<MxDataModel.MxInfo> getData() {
        // With no pager, a new empty list is returned.
        return bannerPager == null ? new ArrayList<>() : bannerPager.getData();
    }

    public void setOnMXBannerChangeListener(BannerChangeListener listener) {
        this.changeListener = listener;
        if (bannerPager == null) {
            return;
        }
        // Without a pager no task is created, so selecting the last slide never posts one.
        autoScrollTask = new AutoScrollTask(bannerPager, listener);
    }

    /**
     * Holds the pager only through a weak reference, so a pending post does not keep the pager
     * alive; the listener is held strongly.
     */
    static class AutoScrollTask implements Runnable {
        WeakReference<BannerViewPager> pagerRef;
        private BannerChangeListener listener;

        public AutoScrollTask(BannerViewPager pager, BannerChangeListener listener) {
            this.pagerRef = new WeakReference<>(pager);
            this.listener = listener;
        }

        @Override
        public void run() {
            // The loop is stopped only if the pager is still reachable; the listener is notified
            // either way.
            final BannerViewPager pager = getPager();
            if (pager != null) {
                pager.stopLoop();
            }
            if (listener != null) {
                listener.onChangeToLast();
            }
        }

        private BannerViewPager getPager() {
            return pagerRef != null ? pagerRef.get() : null;
        }
    }


    public void setBanners(List<MxDataModel.MxInfo> list) {
        if (bannerPager != null) {
            bannerPager.refreshData(list);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bannerPager != null) {
            bannerPager.stopLoop();
        }
        // Cancelling before nulling stops a pending task from firing after detach; with no task,
        // onPageSelected posts nothing until onAttachedToWindow recreates it.
        removeCallbacks(autoScrollTask);
        autoScrollTask = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bannerPager != null) {
            bannerPager.startLoop();
        }
        if (changeListener != null) {
            // Rebuilds the task that onDetachedFromWindow discarded, reusing the stored listener.
            setOnMXBannerChangeListener(changeListener);
        }
    }

}
