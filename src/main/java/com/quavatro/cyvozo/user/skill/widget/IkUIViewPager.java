package com.quavatro.cyvozo.user.skill.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that can loop. With the loop on and more than one page, the pager shows a long run of
 * virtual positions over the adapter's pages, so listeners get positions that callers take modulo
 * the adapter's count.
 */
public class IkUIViewPager extends ViewPager {

    private static final int LOOP_ROUNDS = 1000;

    private boolean enableLoop = false;
    private int scrollDirection = 0;
    private PagerAdapter innerAdapter;

    public IkUIViewPager(@NonNull Context context) {
        super(context);
    }

    public IkUIViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEnableLoop() {
        return enableLoop;
    }

    /** The direction the cards are swiped in, as the card views set it; kept for callers to read. */
    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    public int getScrollDirection() {
        return scrollDirection;
    }

    public void setEnableLoop(boolean enableLoop) {
        if (this.enableLoop == enableLoop) {
            return;
        }
        this.enableLoop = enableLoop;
        // An adapter set earlier is set again, so it gets (or loses) the loop.
        if (innerAdapter != null) {
            setAdapter(innerAdapter);
        }
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        PagerAdapter old = getAdapter();
        if (old instanceof LoopAdapter) {
            ((LoopAdapter) old).release();
        }
        innerAdapter = adapter;
        if (adapter != null && enableLoop && adapter.getCount() > 1) {
            super.setAdapter(new LoopAdapter(adapter));
            // Starts on a first page in the middle, so both directions can be swiped.
            super.setCurrentItem(adapter.getCount() * (LOOP_ROUNDS / 2), false);
        } else {
            super.setAdapter(adapter);
        }
    }

    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter inner;
        private final DataSetObserver observer;

        LoopAdapter(PagerAdapter inner) {
            this.inner = inner;
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            };
            inner.registerDataSetObserver(observer);
        }

        void release() {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            inner.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            inner.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            inner.setPrimaryItem(container, realPosition(position), object);
        }

        private int realPosition(int position) {
            int count = inner.getCount();
            return count == 0 ? 0 : position % count;
        }

        @Override
        public int getCount() {
            return inner.getCount() * LOOP_ROUNDS;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return inner.instantiateItem(container, realPosition(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            inner.destroyItem(container, realPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return inner.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return inner.getPageTitle(realPosition(position));
        }
    }
}
