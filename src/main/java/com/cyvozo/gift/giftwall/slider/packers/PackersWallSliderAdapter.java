/*
 * Pages the grouped packed items in a ViewPager. It builds a fresh PackersWallPageView for each
 * position and tags it with that position, so other code can find it with findViewWithTag.
 * setPages only stores the list, so it must come before the pager asks for pages and be followed
 * by notifyDataSetChanged.
 */
package com.cyvozo.gift.giftwall.slider.packers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.cyvozo.gift.giftwall.delegate.model.PackersModel;
import com.cyvozo.gift.giftwall.slider.packers.page.callback.PackersSelectListener;
import com.cyvozo.gift.giftwall.util.GiftWallDisplayConfig;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.List;

public class PackersWallSliderAdapter extends PagerAdapter {

    private Context context;

    private PackersSelectListener listener;
    private GiftWallDisplayConfig config;
    private List<List<PackersModel>> pages;
    /**
     * This is the page whose view is kept on refresh. It is never changed after construction.
     */
    private int selectedPage;


    PackersWallSliderAdapter(Context context, GiftWallDisplayConfig config, PackersSelectListener listener, int selectedPage) {
        this.context = context;
        this.listener = listener;
        this.config = config;
        this.selectedPage = selectedPage;
    }

    @Override
    public int getCount() {
        if (CollectionUtils.isEmpty(pages)) {
            // A null or empty page list gives zero pages.
            return 0;
        }
        return pages.size();
    }

    public void setPages(List<List<PackersModel>> pages) {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PackersWallPageView page = new PackersWallPageView(context, config, listener);
        page.setTag(tagForPosition(position));
        //add to container
        container.addView(page);
        //set data
        page.setData(pages.get(position));
        // The page view itself is the key object, which is why isViewFromObject can compare by
        // identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((View) object));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        View page = (View) object;

        // selectedPage is fixed at construction. On notifyDataSetChanged only the page with that
        // tag survives with its data reloaded, and every other page is destroyed and rebuilt.
        if (tagForPosition(selectedPage).equals(page.getTag()) && selectedPage < getCount()) {
            ((PackersWallPageView) page).setData(pages.get(selectedPage));
            return POSITION_UNCHANGED;
        }

        return POSITION_NONE;
    }

    public String tagForPosition(int position) {
        // The tag is the position as a decimal string, so page 2 is tagged "2".
        return position + "";
    }
}
