/*
 * Horizontally scrolling tab row kept in step with a ViewPager. setViewPager builds one
 * NumTipTextView per adapter page inside a ViewPagerTabStrip, which draws the underline, and
 * registers this view as the pager's page-change listener. Pager callbacks are mirrored to tab
 * indices for right-to-left layouts and forwarded to the strip and an optional TabPageListener.
 * They also drive updateTabStyle, which restyles the old and new tab before the new one is
 * scrolled to the center. selectedIndex records the styled tab. A tab click goes to an
 * OnTabClickListener if one is set, and otherwise switches the pager page.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.base.ui.display.MainHandler;
import com.quavatro.cyvozo.common.R;

/**
 * 标签
 */
public class ViewPagerTabs extends BouncyHScrollView implements ViewPager.OnPageChangeListener {
    /**
     * Background resource given only to the selected tab; 0 leaves tab backgrounds untouched.
     */
    private int textViewRes;
    /**
     * Tab index currently styled as selected; -1 until a tab is selected.
     */
    int selectedIndex = -1;
    /**
     * 1 gives each tab an equal layout weight and full height; any other value makes tabs wrap
     * their content. addTab reads it, so it must be set before tabs are built.
     */
    private int weightType = 1;
    int sidePadding;
    final int textSize;
    int selectTextSize;
    final int textStyle;
    final ColorStateList textColor;
    final ColorStateList selectTextColor;
    final boolean textAllCaps;
    int underlineColor;
    private int backgroundColor;
    int underlineThickness;
    int underlineWidth;
    int marginBottom;
    private Drawable arrowDrawable;
    private boolean needScale;
    private boolean needBold;
    private boolean forMusic;
    /**
     * Size factor for unselected tabs when needScale is on; the selected tab is set back to 1.
     */
    private float scale;
    private boolean boldOnSelect;
    int startLineColor;
    int endLineColor;
    private boolean indicatorForPic;
    private int indicatorPicHeight, indicatorPicId;
    ViewPager viewPager;
    private ViewPagerTabStrip strip;
    private TabPageListener pageChangeListener;
    private OnTabClickListener tabClickListener;

    public ViewPagerTabs(Context context) {
        this(context, null);
    }

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Tab index that shows a down-arrow drawable while selected; -1 means none.
     */
    private int specialIndex;

    public ViewPagerTabs(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setFillViewport(true);

        // 13dp in pixels, for example 39 at density 3.
        sidePadding = (int) (getResources().getDisplayMetrics().density * 13);

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerTabs, defStyle, 0);
        textSize = ta.getDimensionPixelSize(R.styleable.ViewPagerTabs_textSize, 0);
        selectTextSize = ta.getDimensionPixelSize(R.styleable.ViewPagerTabs_selectTextSize, 0);
        textStyle = ta.getInt(R.styleable.ViewPagerTabs_textStyle, 0);
        textColor = ta.getColorStateList(R.styleable.ViewPagerTabs_textColor);
        selectTextColor = ta.getColorStateList(R.styleable.ViewPagerTabs_selectTextColor);
        textAllCaps = ta.getBoolean(R.styleable.ViewPagerTabs_textAllCap, false);
        underlineColor = ta.getColor(R.styleable.ViewPagerTabs_underlineColor, 0);
        backgroundColor = ta.getColor(R.styleable.ViewPagerTabs_backgroundColor, getResources().getColor(R.color.inke_color_transparence));
        underlineThickness = ta.getDimensionPixelOffset(R.styleable.ViewPagerTabs_underlineThickness, dpToPx(2));
        underlineWidth = ta.getDimensionPixelOffset(R.styleable.ViewPagerTabs_underlinewidth, 0);
        marginBottom = ta.getDimensionPixelOffset(R.styleable.ViewPagerTabs_marginBottom, 0);
        needScale = ta.getBoolean(R.styleable.ViewPagerTabs_needScale, false);
        needBold = ta.getBoolean(R.styleable.ViewPagerTabs_needBold, false);
        forMusic = ta.getBoolean(R.styleable.ViewPagerTabs_forMusic, false);
        scale = ta.getFloat(R.styleable.ViewPagerTabs_scale, 1.0f);
        int lineType = ta.getInt(R.styleable.ViewPagerTabs_underLineStyle, 0);
        // Reads the same needBold attribute as needBold and passes it to the strip's gradient
        // setting.
        boldOnSelect = ta.getBoolean(R.styleable.ViewPagerTabs_needBold, false);
        startLineColor = ta.getColor(R.styleable.ViewPagerTabs_startLineColor, getResources().getColor(R.color.inke_color_white));
        endLineColor = ta.getColor(R.styleable.ViewPagerTabs_endLineColor, getResources().getColor(R.color.inke_color_white));
        /***********Indicator Icon *******/
        indicatorForPic = ta.getBoolean(R.styleable.ViewPagerTabs_indicatorForPic, false);
        indicatorPicHeight = ta.getDimensionPixelOffset(R.styleable.ViewPagerTabs_indicatorPicHeight, 0);
        indicatorPicId = ta.getResourceId(R.styleable.ViewPagerTabs_indicatorPic, 0);
        boolean needRound = ta.getBoolean(R.styleable.ViewPagerTabs_underLineRound, true);

        strip = new ViewPagerTabStrip(context);
        strip.setUnderlineColor(underlineColor);
        strip.setSelectedUnderlineThickness(underlineThickness);
        strip.setmMarginBottom(marginBottom);

        strip.setBackgroundColor(backgroundColor);
        strip.setNeedScale(needScale);
        strip.setRoundRect(needRound);
        strip.setScale(scale);
        strip.setUnderlineWidth(underlineWidth);
        strip.setGradient(boldOnSelect, startLineColor, endLineColor);
        strip.setType(lineType);
        specialIndex = -1;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        this.addView(strip, lp);
        ta.recycle();
        // Unselected tabs turn bold only if setIsBold(true) is called before tabs are built or
        // restyled.
        isBold = false;
    }

    public void setIsBold(boolean isBold) {
        this.isBold = isBold;
    }

    private boolean isBold;

    public void setTextViewRes(int textViewRes) {
        this.textViewRes = textViewRes;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The pager must already have an adapter; the tabs are built before the listener is
        // attached.
        this.populateTabs(viewPager.getAdapter());
        // setOnPageChangeListener replaces any listener previously set on the pager this way.
        this.viewPager.setOnPageChangeListener(this);
    }

    private void populateTabs(final PagerAdapter adapter) {
        // Clearing first lets a repeated call rebuild the tabs without duplicates.
        this.strip.removeAllViews();

        for (int i = 0; i < adapter.getCount(); ++i) {
            this.addTab(adapter.getPageTitle(i), i);
        }

    }

    public void addTab(CharSequence title, final int position) {
        final NumTipTextView tabView = new NumTipTextView(this.getContext());
        tabView.setText(title);
        tabView.setGravity(Gravity.CENTER);
        tabView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With a click listener set, the tab only animates and reports its position;
                // changing the page and restyling are left to that listener.
                if (tabClickListener != null) {
                    View view = strip.getChildAt(position);
                    int[] pos = new int[2];
                    view.getLocationOnScreen(pos);
                    // Animates only when another tab was selected and scaling is on; selectedIndex
                    // itself changes later, in onPageSelected.
                    if (selectedIndex >= 0 && selectedIndex != position && needScale) {
                        //前一个view恢复大小，然后当前view放大
                        ScaleAnimation anim = new ScaleAnimation(scale, 1, scale, 1, Animation.RELATIVE_TO_SELF
                                , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setDuration(200);
                        // fillAfter keeps the end scale once the 200 ms run is over.
                        anim.setFillAfter(true);
                        view.clearAnimation();
                        view.startAnimation(anim);
                        View pre = strip.getChildAt(selectedIndex);
                        // With scale 0.8, the clicked tab animates from 0.8 to 1 of its current
                        // size and the previous tab from 1.25 to 1.
                        ScaleAnimation preAnim = new ScaleAnimation(1 / scale, 1, 1 / scale, 1, Animation.RELATIVE_TO_SELF
                                , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        preAnim.setDuration(200);
                        preAnim.setFillAfter(true);
                        pre.clearAnimation();
                        pre.startAnimation(preAnim);
                    }
                    // The left edge comes from getLocationOnScreen, so it is in screen pixels.
                    tabClickListener.onTabClicked(position, pos[0], view.getWidth());
                } else {
                    // The click position is a tab index, and toLayoutIndex turns it back into the
                    // pager item.
                    ViewPagerTabs.this.viewPager.setCurrentItem(ViewPagerTabs.this.toLayoutIndex(position));
                }

            }
        });
        if (this.textStyle > 0) {
            // Applied on top of the tab's current typeface; updateTabStyle later replaces it with
            // a plain bold or normal default typeface when the tab is deselected.
            tabView.setTypeface(tabView.getTypeface(), this.textStyle);
        }

        if (this.textSize > 0) {
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }

        if (textColor != null) {
            tabView.setTextColor(textColor);
        }

        tabView.setAllCaps(textAllCaps);

        // sidePadding is read when the tab is built, so setSidePadding affects only tabs added
        // after it.
        tabView.setPadding(this.sidePadding, 0, this.sidePadding, 0);
        if (weightType == 1) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, weightType);
            strip.addView(tabView, lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            strip.addView(tabView, lp);
        }
        // The first selected tab is 0, or 2 when forMusic is set; with forMusic and fewer than
        // three tabs, no tab starts selected.
        int select = 0;
        if (forMusic) {
            select = 2;
        }
        if (position == select) {
            selectedIndex = select;
            updateTabStyle(select, tabView, true);
        } else {
            // Unselected tabs start at the reduced scale, which matches what updateTabStyle
            // applies on deselect.
            if (needScale) {
                tabView.setScaleX(scale);
                tabView.setScaleY(scale);
            }
            if (isBold) {
                tabView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager position is converted to a tab index before the bounds check, so the strip and
        // the listener both receive tab indices.
        position = toLayoutIndex(position);

        final int tabCount = strip.getChildCount();
        // Ignores callbacks that arrive before tabs exist or that fall out of range after
        // mirroring.
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }
        strip.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (pageChangeListener != null) {
            pageChangeListener.onTabScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        position = toLayoutIndex(position);

        int prev = selectedIndex;
        // The previous tab is restyled first so that only one tab shows as selected.
        if (prev >= 0) {
            updateTabStyle(prev, ((TextView) strip.getChildAt(prev)), false);
        }
        // No bounds check here: the pager's item count must match the tab count.
        View tab = strip.getChildAt(position);
        updateTabStyle(position, ((TextView) tab), true);
        // Center the selected tab in the visible area
        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        selectedIndex = position;

        if (pageChangeListener != null) {
            // The listener receives the tab index, not the raw pager item.
            pageChangeListener.onTabSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onScrollStateChanged(state);
        }
    }

    // Mirrors the index for right-to-left layouts
    private int toLayoutIndex(int position) {
        // With 5 tabs, pager item 0 maps to tab 4 and item 4 maps to tab 0.
        if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            // Uses the strip's child count, so the tabs must already be built. The mapping is its
            // own inverse, which lets the click handler use it to go from a tab back to a pager
            // item.
            return strip.getChildCount() - 1 - position;
        } else {
            return position;
        }
    }

    private int dpToPx(float dp) {
        // Converts dp to pixels with the display density, truncating toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    private void updateTabStyle(int index, TextView tabView, boolean select) {
        if (index == specialIndex) {
            if (select) {
                // Loaded once and cached; the strip receives its width.
                if (arrowDrawable == null) {
                    arrowDrawable = getContext().getResources().getDrawable(R.drawable.hall_arrow_down_new);
                    arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
                    strip.setDrawableWidth(arrowDrawable.getMinimumWidth());
                }
                tabView.setCompoundDrawables(null, null, null, arrowDrawable);
                // Negative padding equal to the arrow's height moves it up toward the text by its
                // own height.
                tabView.setCompoundDrawablePadding(-arrowDrawable.getMinimumHeight());
            } else {
                tabView.setCompoundDrawables(null, null, null, null);
            }
        }
        tabView.setSelected(select);
        if (needScale) {
            if (select) {
                tabView.setScaleX(1);
                tabView.setScaleY(1);
            } else {
                tabView.setScaleX(scale);
                tabView.setScaleY(scale);
            }
        }

        // A selected tab turns bold only with needBold; otherwise it keeps whatever typeface it
        // had.
        if (needBold && select) {
            tabView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        // Deselection always sets a default typeface: bold if isBold is set, normal otherwise.
        if (!select) {
            if (isBold) {
                tabView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                tabView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
        // Colors are swapped only when a selected color is configured; without textColor, a
        // deselected tab keeps the selected color.
        if (selectTextColor != null) {
            if (select) {
                tabView.setTextColor(selectTextColor);
            } else if (textColor != null) {
                tabView.setTextColor(textColor);
            }

        }
        // Size works the same way: selectTextSize above 0 enables swapping, and without textSize a
        // deselected tab keeps the selected size.
        if (selectTextSize > 0) {
            if (select) {
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTextSize);
            } else if (textSize > 0) {
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
        if (textViewRes != 0) {
            if (select) {
                tabView.setBackgroundResource(textViewRes);
            } else {
                tabView.setBackground(null);
            }
        }
        // Runs after the arrow step, so on the special index this picture replaces the arrow when
        // the tab is selected and clears it when deselected. The drawable is loaded on every
        // selection.
        if (indicatorForPic) {
            if (select) {
                Drawable drawable = getContext().getResources().getDrawable(indicatorPicId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tabView.setCompoundDrawables(null, null, null, drawable);
                tabView.setCompoundDrawablePadding(indicatorPicHeight);
            } else {
                tabView.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    public void setSpecialIndex(int specialIndex) {
        this.specialIndex = specialIndex;
        // The strip is given the same index for its own drawing.
        strip.setSpecialIndex(specialIndex);
    }

    public void setType(int type) {
        strip.setType(type);
    }

    public void setWeightType(int type) {
        this.weightType = type;
    }

    public void setOnPageChangeListener(TabPageListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setSidePadding(int padding) {
        // The padding is taken in dp, so 13 at density 3 gives 39 pixels; only tabs added
        // afterwards use it.
        this.sidePadding = (int) (padding * getResources().getDisplayMetrics().density);
    }

    public void scrollToTabWhenLaidOut(final int index) {
        // Expects an index of 0 or more; an index at or past the tab count is ignored.
        if (strip != null && index < strip.getChildCount()) {
            final View tab = strip.getChildAt(index);
            // Waits for the next layout pass so that the tab's position and this view's width are
            // known.
            tab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the scroll happens only once per call.
                    tab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Same centering as onPageSelected: a 400-pixel-wide view and a 100-pixel tab
                    // at left 500 give 500 - 150 = 350.
                    final int targetScrollX = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
                    // The scroll is handed to MainHandler instead of running inside the layout
                    // callback.
                    MainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToX(targetScrollX);
                        }
                    });
                }

                private void scrollToX(int x) {
                    smoothScrollTo(x, 0);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Every position passed in is a tab index, already mirrored for right-to-left layouts;
     * onScrollStateChanged forwards the pager state unchanged.
     */
    public interface TabPageListener {
        void onTabSelected(int position);

        void onTabScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onScrollStateChanged(int state);

    }

    public interface OnTabClickListener {

        /**
         * left is the tab's left edge in screen pixels; width is in pixels.
         */
        void onTabClicked(int index, int left, int width);
    }
}
