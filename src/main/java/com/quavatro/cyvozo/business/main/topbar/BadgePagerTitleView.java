/*
 * Wraps another PagerTitleView in a FrameLayout so a badge view can sit over its top-right corner.
 * Each pager callback is forwarded to the inner title when one is set, and selecting the tab
 * clears the badge while autoCancelBadge is true, its default. The inner title is centered, and
 * the badge sits top-right with a 13.5 dp top margin. Both views carry fixed ids so later calls
 * can find them.
 */
package com.quavatro.cyvozo.business.main.topbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.business.main.topbar.base.PagerTitleView;
import com.quavatro.cyvozo.logger.AppLogger;

public class BadgePagerTitleView extends FrameLayout implements PagerTitleView {
    private PagerTitleView innerPagerTitleView;
    private View badgeView;
    private boolean autoCancelBadge = true;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onSelected(index, totalCount);
        }
        // Passing null removes the current badge; the size arguments go unused in that case.
        if (autoCancelBadge) {
            setBadgeView(null, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    public PagerTitleView getInnerPagerTitleView() {
        return innerPagerTitleView;
    }

    public void setInnerPagerTitleView(PagerTitleView innerPagerTitleView) {
        // Re-setting the same instance does nothing, so the children are not rebuilt.
        if (this.innerPagerTitleView == innerPagerTitleView) {
            return;
        }
        this.innerPagerTitleView = innerPagerTitleView;
        try {
            // This clears every child, including a badge already shown, while badgeView still
            // refers to it. For that reason, set the inner title before the badge.
            removeAllViews();
        } catch (Exception ex) {
            AppLogger.log(ex.getMessage());
        }
        // A PagerTitleView that is not a View is stored and still gets callbacks, but nothing is
        // added to the layout.
        if (this.innerPagerTitleView instanceof View) {
            ((View)this.innerPagerTitleView).setId(R.id.top_title_txt);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            addView((View) this.innerPagerTitleView, lp);
        }
    }

    public View getBadgeView() {
        return badgeView;
    }

    public void setBadgeView(View badgeView, int badgeWidth, int badgeHeight) {
        if (this.badgeView == badgeView) {
            return;
        }
        this.badgeView = badgeView;
        // The old badge is found by its id rather than by the field, since the field already holds
        // the new view.
        View oldBadgeView = findViewById(R.id.top_title_badge);
        if (oldBadgeView != null) {
            try {
                removeView(oldBadgeView);
            } catch (Exception ex) {
                AppLogger.log(ex.getMessage());
            }
        }
        if (this.badgeView != null) {
            // Giving the badge this id lets the next call find and remove it.
            this.badgeView.setId(R.id.top_title_badge);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(badgeWidth, badgeHeight);
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            lp.topMargin = DensityUtil.dpToPx(getContext(), 13.5f);
            addView(this.badgeView, lp);
        }
    }

    /**
     * When false, the badge stays after selection until setBadgeView is called with null.
     */
    public void setAutoCancelBadge(boolean autoCancelBadge) {
        this.autoCancelBadge = autoCancelBadge;
    }
}
