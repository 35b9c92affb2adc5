/*
 * Pager adapter that turns each inner list of gift models into one GiftWallPageView, built with
 * the shared display config and callback. Pages are supplied through setPages, and the count stays
 * zero until then. Each page view is tagged with its position so the container can find it with
 * findViewWithTag and refresh its data without recreating it.
 */
package com.cyvozo.gift.giftwall.slider.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.gift.page.GiftWallPageView;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.List;

public class GiftWallSliderAdapter extends PagerAdapter {
    private int selectedPosition;
    private Context context;
    private GiftWallDisplayConfig config;
    private GiftWallSliderCallback listener;

    private List<List<GiftModel>> pages;

    public GiftWallSliderAdapter(Context context, GiftWallDisplayConfig config, GiftWallSliderCallback listener, int selectedPosition) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        if (CollectionUtils.isEmpty(pages)) {
            return 0;
        }
        return pages.size();
    }

    public void setPages(List<List<GiftModel>> pages) {
        this.pages = pages;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        GiftWallPageView view = new GiftWallPageView(context, config, listener);
        // The tag is the page index, and both getItemPosition and the container's findViewWithTag
        // lookups rely on it.
        view.setTag(position);
        container.addView(view);
        view.setData(pages.get(position));
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        View view = ((View) (object));
        // Only the page at selectedPosition, fixed at construction, reports POSITION_NONE, so
        // notifyDataSetChanged rebuilds that page and keeps the others.
        if (selectedPosition == ((int) view.getTag())) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}
