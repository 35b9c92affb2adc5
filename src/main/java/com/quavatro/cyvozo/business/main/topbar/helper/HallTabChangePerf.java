/*
 * Measures how long a ViewPager tab switch takes. The single shared instance stamps the time in
 * onPageSelected, and when scrolling next goes idle, onPageScrollStateChanged logs the elapsed
 * milliseconds and clears the stamp.
 */
package com.quavatro.cyvozo.business.main.topbar.helper;

import android.os.SystemClock;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

/**
 * Hall Tab切换监测器
 */
public class HallTabChangePerf implements ViewPager.OnPageChangeListener {

    private HallTabChangePerf() {
    }

    private static final HallTabChangePerf instance = new HallTabChangePerf();

    public static HallTabChangePerf getInstance() {
        return instance;
    }

    /**
     * Zero means no selection is pending, so an idle state seen while it is zero logs nothing.
     */
    private long pageSelectTime = 0;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // elapsedRealtime is monotonic, so the measured difference is unaffected by wall-clock
        // changes.
        pageSelectTime = SystemClock.elapsedRealtime();
    }

    /**
     * 滚动停止时输出从选中页面到停止的耗时
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (ViewPager.SCROLL_STATE_IDLE == state && pageSelectTime != 0) {
            long idleTime = SystemClock.elapsedRealtime();
            Log.i("HallTabChangePerf", "Hall Tab change cost: " + (idleTime - pageSelectTime) + "ms");
            // Reset so that a later idle without a new selection is not logged a second time.
            pageSelectTime = 0;
        }
    }
}
