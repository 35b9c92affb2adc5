/*
 * Emoji keyboard panel: a ViewPager of grid pages with a page indicator. initViews finds both
 * views and posts loadEmojis, which reads the full emoji table, sizes the indicator and builds one
 * grid per page of columns*rows-1 emojis plus a trailing delete cell. Grid taps go to the
 * backspace listener or the click listener, and both are cleared on detach. The static insertEmoji
 * and deleteBackspace helpers edit an EditText the same way an emoji or delete key would.
 */
package com.quavatro.cyvozo.business.imchat.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.emoji.EmojiIndicatorView;
import com.quavatro.cyvozo.common.widget.emoji.data.EmojiData;
import com.quavatro.cyvozo.common.widget.emoji.model.Emojicon;
import com.quavatro.cyvozo.utils.DimensionsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiconView extends CustomBaseViewLinear {
    private InkeViewPager viewPager;
    private EmojiIndicatorView indicator;

    private int columns = 7;
    private int rows = 3;

    private List<Emojicon> emojicons;
    /**
     * Page views are shared by reference with EmojiPagerAdapter, so showEmojis clears this list
     * before rebuilding it.
     */
    private ArrayList<View> pages = new ArrayList<>();
    private EmojiconBackspaceListener backspaceListener;
    private EmojiconClickListener clickListener;

    public EmojiconView(Context context) {
        super(context);
    }

    public EmojiconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEmojiconBackspaceClickedListener(EmojiconBackspaceListener listener) {
        this.backspaceListener = listener;
    }

    public void setOnEmojiconClickedListener(EmojiconClickListener listener) {
        this.clickListener = listener;
    }

    private void loadEmojis() {
        emojicons = Arrays.asList(EmojiData.DATA);
        showEmojis(emojicons);
    }


    /**
     * Sizes the indicator to the page count, rebuilds every page, installs a fresh adapter and
     * adds a listener that moves the indicator from the previous page to the newly selected one.
     */
    private void showEmojis(List<Emojicon> emojis) {
        updateIndicator(emojis);

        pages.clear();
        for (int i = 0; i < countPages(emojis); i++) {
            pages.add(createPage(i, emojis));
        }

        EmojiPagerAdapter adapter = new EmojiPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 because a freshly set adapter shows the first page; switchPage receives
            // the previous and the new position.
            int lastPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.switchPage(lastPosition, position);
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void updateIndicator(List<Emojicon> emojis) {
        indicator.initIndicator(countPages(emojis));
    }

    // each page holds columns * rows - 1 emojis, the last cell is the delete key
    private int countPages(List<Emojicon> emojis) {
        // With 7 columns and 3 rows a page holds 20 emojis, so 45 emojis give 2 full pages plus a
        // remainder of 5, that is 3 pages; an empty list gives 0 pages.
        int emojiCount = emojis.size();
        int remain = emojiCount % (columns * rows - 1);
        int pageCount = emojiCount / (columns * rows - 1);
        if (remain != 0) {
            pageCount = pageCount + 1;
        }
        return pageCount;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Every visibility change forces full width and a height of 165 dp; while the view has no
        // layout parameters nothing is changed.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) return;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = DimensionsKt.dpToPx(165);
        setLayoutParams(lp);
    }


    private View createPage(int index, List<Emojicon> emojis) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_emoji_page_grid, null);
        GridView gridView = (GridView) view.findViewById(R.id.chart_face_gv);
        List<Emojicon> page = new ArrayList<>();
        // Slices from 20*index up to 20*(index+1), clamped to the list size; for 45 emojis, page 2
        // takes indices 40 to 44.
        page.addAll(emojis.subList((columns * rows - 1) * index,
                (columns * rows - 1) * (index + 1) > emojis.size() ? emojis
                        .size() : (columns * rows - 1) * (index + 1)));
        // A short last page is padded with nulls up to 20 cells, so the delete cell always lands
        // at position 20, the last cell of the 7x3 grid.
        if (page.size() < (columns * rows - 1)) {
            for (int i = page.size(); i < (columns * rows - 1); i++) {
                page.add(null);
            }
        }
        Emojicon deleteId = new Emojicon();
        deleteId.isDelete = true;
        page.add(deleteId);
        gridView.setAdapter(new EmojiconGridAdapter(page, context));
        gridView.setNumColumns(columns);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position columns*rows-1 is the delete cell; a tap on a padding cell passes null
                // to the click listener.
                if (position == columns * rows - 1) {
                    if (backspaceListener != null) {
                        backspaceListener.onBackspaceClicked();
                    }
                    return;
                }
                if (clickListener != null) {
                    clickListener.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
                }
            }
        });
        // Returns the grid found in the inflated layout rather than the inflated root.
        return gridView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, taps reach no listener until new ones are set.
        backspaceListener = null;
        clickListener = null;
    }

    public static void insertEmoji(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        // The selection indices are -1 when the field has no selection, and in that case the emoji
        // is appended.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            // min and max handle a selection made backwards; a collapsed selection inserts at the
            // cursor, and a range is replaced by the emoji.
            editText.getText().replace(Math.min(start, end),
                    Math.max(start, end), emojicon.getEmoji(), 0,
                    emojicon.getEmoji().length());
        }
    }

    public static void deleteBackspace(EditText editText) {
        // Action 0 is ACTION_DOWN, so this sends a single DEL key-down flagged as coming from the
        // soft keyboard, and the EditText handles it as it would that key press.
        KeyEvent event = new KeyEvent(0, 0, 0,
                KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }

    @Override
    protected void initViews() {
        viewPager = (InkeViewPager) findViewById(R.id.face_viewPager);
        indicator = (EmojiIndicatorView) findViewById(R.id.face_indicator);
        // Loading is posted to the view's message queue, so it runs later on the UI thread rather
        // than during construction.
        post(new Runnable() {
            @Override
            public void run() {
                loadEmojis();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_emojicon;
    }

    /**
     * Wraps prebuilt page views: instantiateItem attaches the view for a position and returns that
     * view as its own key, isViewFromObject compares by identity, and destroyItem detaches the
     * view.
     */
    class EmojiPagerAdapter extends PagerAdapter {

        private List<View> pages;

        public EmojiPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Backs one grid page, whose entries are emojis, null padding or the delete sentinel.
     */
    class EmojiconGridAdapter extends BaseAdapter {

        private Context context;
        private List<Emojicon> emojicons;

        public EmojiconGridAdapter(List<Emojicon> emojicons, Context context) {
            this.emojicons = emojicons;
            this.context = context;
        }

        @Override
        public int getCount() {
            return emojicons.size();
        }

        @Override
        public Object getItem(int position) {
            return emojicons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiViewHolder holder;
            View view;
            // Inflates an item and caches its two child views in a tag holder, and reuses them
            // when the grid recycles a row.
            if (convertView == null) {
                holder = new EmojiViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.chat_emojicon_item, null);
                holder.text = (TextView) view.findViewById(R.id.emojicon_icon);
                holder.deleteIcon = (ImageView) view.findViewById(R.id.emojicon_delete);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (EmojiViewHolder) view.getTag();
            }
            Emojicon emojicon = emojicons.get(position);
            // Null padding cells get no visibility change; the delete sentinel shows only the
            // icon, and an emoji shows only its text.
            if (emojicon != null) {
                if (emojicon.isDelete) {
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                    holder.text.setVisibility(View.GONE);
                } else {
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setText(emojicon.getEmoji());
                }
            }
            return view;
        }

        class EmojiViewHolder {
            TextView text;
            ImageView deleteIcon;
        }

    }

    /**
     * Notified when the delete cell of a page is tapped.
     */
    public static interface EmojiconBackspaceListener {
        void onBackspaceClicked();
    }

    /**
     * Receives the tapped cell's emoji, or null for a padding cell; insertEmoji ignores null.
     */
    public static interface EmojiconClickListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
