// Stand-in for BannerViewPager (com.zhpan.bannerview, not served by any registry): a banner view
// built on ViewPager2. It pages the adapter's items, wraps around endlessly in loop mode,
// auto-plays every `interval` ms between startLoop and stopLoop (paused while touched), reports
// page changes in data positions to the registered callbacks and to its indicator, and page taps
// to the click listener. Setters whose public names are not known keep the names the code uses;
// what each one sets is noted on it.
package com.zhpan.bannerview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.indicator.IndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BannerViewPager<T, VH extends BaseViewHolder<T>> extends RelativeLayout {

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private final ViewPager2 viewPager;
    private final IndicatorView innerIndicator;
    private IndicatorView indicatorView;
    private final List<ViewPager2.OnPageChangeCallback> pageChangeCallbacks = new ArrayList<>();
    private BaseBannerAdapter<T, ?> adapter;
    private OnPageClickListener pageClickListener;

    private int interval = 3000;
    private boolean autoPlay = true;
    private boolean canLoop = true;
    private int orientation = ViewPager2.ORIENTATION_HORIZONTAL;
    private int pageMargin = 0;
    private int roundCorner = 0;
    private boolean looping = false;
    private boolean loopBeforeTouch = false;

    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            if (!looping) {
                return;
            }
            int size = adapter != null ? adapter.getData().size() : 0;
            if (size > 1) {
                int current = viewPager.getCurrentItem();
                if (adapter.isLooping()) {
                    viewPager.setCurrentItem(current + 1, true);
                } else if (current + 1 < size) {
                    viewPager.setCurrentItem(current + 1, true);
                } else {
                    viewPager.setCurrentItem(0, false);
                }
            }
            postDelayed(this, interval);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the platform's view attributes reach super; unlike the real BannerViewPager, this stub
     * reads none of the library's XML banner attributes, so interval, looping, auto-play and the
     * rest keep their field defaults until a setter changes them.
     */
    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager2(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int real = realPosition(position);
                for (ViewPager2.OnPageChangeCallback callback : new ArrayList<>(pageChangeCallbacks)) {
                    callback.onPageScrolled(real, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int real = realPosition(position);
                if (indicatorView != null) {
                    indicatorView.setCurrentPosition(real);
                }
                for (ViewPager2.OnPageChangeCallback callback : new ArrayList<>(pageChangeCallbacks)) {
                    callback.onPageSelected(real);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPager2.OnPageChangeCallback callback : new ArrayList<>(pageChangeCallbacks)) {
                    callback.onPageScrollStateChanged(state);
                }
            }
        });
        innerIndicator = new IndicatorView(context);
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(10);
        addView(innerIndicator, indicatorParams);
        indicatorView = innerIndicator;
    }

    public BannerViewPager<T, VH> setAdapter(BaseBannerAdapter<T, ?> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BaseBannerAdapter<T, ?> getAdapter() {
        return adapter;
    }

    /** Shows the adapter with no data yet. */
    public void create() {
        create(Collections.<T>emptyList());
    }

    /** Shows the adapter with list and starts auto-play when it is on. */
    public void create(List<T> list) {
        if (adapter == null) {
            throw new IllegalStateException("You must set adapter for BannerViewPager");
        }
        viewPager.setOrientation(orientation);
        viewPager.setPageTransformer(pageMargin > 0 ? new MarginPageTransformer(pageMargin) : null);
        adapter.setPageClickListener(pageClickListener);
        viewPager.setAdapter(adapter);
        refreshData(list);
    }

    /** Replaces the data, goes back to the first page and restarts auto-play. */
    public void refreshData(List<T> list) {
        if (adapter == null) {
            return;
        }
        stopLoop();
        adapter.setCanLoop(canLoop);
        adapter.setData(list);
        if (viewPager.getAdapter() != adapter) {
            viewPager.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(adapter.getStartPosition(), false);
        if (indicatorView != null) {
            indicatorView.setPageSize(adapter.getData().size());
            indicatorView.setCurrentPosition(0);
        }
        startLoop();
    }

    public List<T> getData() {
        return adapter != null ? adapter.getData() : new ArrayList<T>();
    }

    /** Data position of the page shown now. */
    public int getCurrentItem() {
        return realPosition(viewPager.getCurrentItem());
    }

    /** Starts auto-play when it is on and there is more than one page. */
    public void startLoop() {
        if (looping || !autoPlay || adapter == null || adapter.getData().size() <= 1) {
            return;
        }
        looping = true;
        postDelayed(loopTask, interval);
    }

    public void stopLoop() {
        looping = false;
        removeCallbacks(loopTask);
    }

    /** Auto-play period in ms. */
    public BannerViewPager<T, VH> setInterval(int interval) {
        this.interval = Math.max(1, interval);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorVisibility(int visibility) {
        if (indicatorView != null) {
            indicatorView.setVisibility(visibility);
        }
        return this;
    }

    public BannerViewPager<T, VH> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        if (callback != null && !pageChangeCallbacks.contains(callback)) {
            pageChangeCallbacks.add(callback);
        }
        return this;
    }

    public BannerViewPager<T, VH> setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
        if (adapter != null) {
            adapter.setPageClickListener(listener);
        }
        return this;
    }

    /** Uses indicator (placed by the caller's layout) instead of the banner's own one. */
    public BannerViewPager<T, VH> setIndicatorView(IndicatorView indicator) {
        if (indicator == null) {
            return this;
        }
        if (innerIndicator.getParent() == this) {
            removeView(innerIndicator);
        }
        indicatorView = indicator;
        if (adapter != null) {
            indicator.setPageSize(adapter.getData().size());
            indicator.setCurrentPosition(getCurrentItem());
        }
        return this;
    }

    /** Auto-play on or off. */
    public BannerViewPager<T, VH> a(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (!autoPlay) {
            stopLoop();
        }
        return this;
    }

    /** Endless wrap-around on or off; applies from the next create or refreshData. */
    public BannerViewPager<T, VH> b(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    /** Paging orientation: 0 horizontal, 1 vertical; applies from the next create. */
    public BannerViewPager<T, VH> g(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /** Margin between pages in px; applies from the next create. */
    public BannerViewPager<T, VH> b(int pageMargin) {
        this.pageMargin = pageMargin;
        return this;
    }

    /** Corner radius of the pages in px. */
    public BannerViewPager<T, VH> d(int radius) {
        roundCorner = radius;
        if (radius > 0) {
            viewPager.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), roundCorner);
                }
            });
            viewPager.setClipToOutline(true);
        } else {
            viewPager.setClipToOutline(false);
        }
        return this;
    }

    /** Indicator slider height in px. */
    public BannerViewPager<T, VH> c(int height) {
        if (indicatorView != null) {
            indicatorView.setSliderHeight(height);
        }
        return this;
    }

    /** Gap between indicator sliders in px. */
    public BannerViewPager<T, VH> e(int gap) {
        if (indicatorView != null) {
            indicatorView.setSliderGap(gap);
        }
        return this;
    }

    /** Indicator slider widths in px: normal, then checked. */
    public BannerViewPager<T, VH> b(int normalWidth, int checkedWidth) {
        if (indicatorView != null) {
            indicatorView.setSliderWidth(normalWidth, checkedWidth);
        }
        return this;
    }

    /** Margins of the banner's own indicator in px. */
    public BannerViewPager<T, VH> a(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = innerIndicator.getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).setMargins(left, top, right, bottom);
            innerIndicator.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                loopBeforeTouch = looping;
                stopLoop();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (loopBeforeTouch) {
                    loopBeforeTouch = false;
                    startLoop();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private int realPosition(int adapterPosition) {
        return adapter != null ? adapter.getRealPosition(adapterPosition) : adapterPosition;
    }

    private static int dp(float value) {
        return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
