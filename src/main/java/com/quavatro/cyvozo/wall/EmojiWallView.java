/*
 * Builds a paged emoji panel. setEmojis splits the list into pages of columns times rows, hands
 * them to EmojiAdapter and keeps a SlidingIndicator in step with the ViewPager. One Options
 * object, created by Builder, is shared by the adapter, every page and every cell, and it carries
 * the size, the grid shape and the select callback. Pages are looked up by their index tag so
 * their data can be refreshed when they are selected or when the list changes.
 */
package com.quavatro.cyvozo.wall;

import rx.functions.Action1;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.req.EmojiResourceModel;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Actions;

public class EmojiWallView extends FrameLayout {


    private InkeViewPager pager;

    private SlidingIndicator indicator;

    private Options options;

    private EmojiAdapter adapter;

    private List<List<EmojiResourceModel>> pages = new ArrayList<>();


    public EmojiWallView(Context context, Options options) {
        super(context);

        this.options = options;

        setBackgroundResource(R.drawable.inke_bg_shape_emoji_wall);

        inflate(getContext(), R.layout.inke_layout_emoji_wall, this);

        pager = (InkeViewPager) findViewById(R.id.pager);
        adapter = new EmojiAdapter(options);
        pager.setAdapter(adapter);

        indicator = (SlidingIndicator) findViewById(R.id.indicator);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                indicator.setSelectedIndex(position);

                // The adapter tags each page with its index, so this lookup returns the page just
                // selected, and its list is reloaded from the current pages.
                EmojiPageView page = (EmojiPageView) pager.findViewWithTag(position);
                page.setData(pages.get(position));
            }
        });
    }


    public void setEmojis(List<EmojiResourceModel> emojis) {
        pages = paginate(emojis);

        int count = pages.size();

        // The indicator is hidden only when there is exactly one page.
        indicator.setVisibility(count == 1 ? GONE : VISIBLE);
        indicator.setCount(count);

        adapter.setPages(pages);
        adapter.notifyDataSetChanged();

        pager.setCurrentItem(0);
        indicator.setSelectedIndex(0);

        // If the current page already exists, refresh its data directly.

        int position = pager.getCurrentItem();
        // After notifyDataSetChanged, pages whose index is still in range keep their old view,
        // because getItemPosition defers to the default. Without this step the current page would
        // keep showing the previous emojis.
        EmojiPageView firstPage = (EmojiPageView) pager.findViewWithTag(position);

        if (firstPage == null)
            return;

        firstPage.setData(pages.get(position));
    }


    private List<List<EmojiResourceModel>> paginate(List<EmojiResourceModel> emojis) {
        List<List<EmojiResourceModel>> pages = new ArrayList<>();

        int pageMax = options.columns * options.rows;
        // This is ceiling division. With 4 columns and 2 rows pageMax is 8, so 19 emojis give 2
        // full pages plus 1 more, for 3 pages covering 0–8, 8–16 and 16–19.
        int count = emojis.size() / pageMax + (emojis.size() % pageMax == 0 ? 0 : 1);

        for (int i = 0; i < count; i++) {
            int from = i * pageMax;
            int to = (i + 1) * pageMax;

            // The sublists are views over the caller's list, not copies, so that list must stay
            // structurally unchanged while the wall shows it.
            List<EmojiResourceModel> page = to >= emojis.size() ? emojis.subList(from, emojis.size()) : emojis.subList(from, to);
            pages.add(page);
        }

        return pages;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {

        // Always answers with the configured width and height anchored to the bottom, whatever
        // params the parent assigned.
        LayoutParams params = new LayoutParams(options.width, options.height);
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    public static final class Options {

        public int width = DensityUtil.getScreenWidth(ContextUtils.getAppContext());

        public int height = (int) AndroidUnit.DP.toPx(170);

        public int columns;

        public int rows;

        public double aspectRatio = 1.6;

        /**
         * Defaults to a no-op, so taps do nothing until setOnSelect supplies a callback.
         */
        public Action1 onSelect = Actions.empty();
    }

    public static final class Builder {
        private Options options;
        private Context context;

        public Builder(Context context){

            if(null == context){
                return;
            }

            this.context = context;
            options = new Options();
        }

        public Builder setRows(int rows) {
            options.rows = rows;

            return Builder.this;
        }

        public Builder setColumns(int columns) {
            options.columns = columns;
            return Builder.this;
        }

        public Builder setOnSelect(Action1<EmojiResourceModel> onSelect) {
            options.onSelect = onSelect;
            return Builder.this;
        }

        public EmojiWallView build() {

            return new EmojiWallView(context, options);
        }
    }
}
