/*
 * Top area of the gift wall, built from an inflated layout that holds a content container, an exp
 * container and a red-packet notice. showMode shows one of the two containers and hides the other
 * according to currentMode. setRedPacketNoticeView picks the mode from a GiftModel and fills the
 * notice, setContentView installs the content hidden, and setSelectGiftViewVisibility reapplies
 * the stored mode.
 */
package com.cyvozo.gift.giftwall.top;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.logger.AppLogger;

public class TopView extends LinearLayout {
    private static final int MODE_NORMAL = 0;
    private static final int MODE_LUCK_GIFT = 1;
    private FrameLayout expViewContainer;
    private FrameLayout contentContainer;
    private int currentMode = MODE_NORMAL;
    private String tag;
    private boolean topContentShown = false;
    private RedPacketView redPacketView = null;

    public TopView(Context context, String tag, int defaultColorRes) {
        super(context);
        this.tag = tag;
        // Resource ids are positive, so a value of 0 or less falls back to the gift-wall default
        // color.
        setBackgroundResource(defaultColorRes > 0 ? defaultColorRes : R.color.business_giftwall_color);
        inflateViews(context);
    }


    private void inflateViews(Context context) {
        setOrientation(VERTICAL);

        //inflate page
        LayoutInflater.from(context).inflate(R.layout.refactor_layout_giftwall_top, this, true);
        expViewContainer = (FrameLayout) findViewById(R.id.gift_wall_exp_view_container);
        contentContainer = (FrameLayout) findViewById(R.id.gift_wall_top_view_container);
        redPacketView = (RedPacketView) findViewById(R.id.red_packet_notice);
    }

    /**
     * 顶部内容区展示View
     */
    public void setContentView(View view) {

        if (view == null) return;

        // addView requires a view with no parent, so the view's old parent is emptied entirely;
        // removeAllViews also drops that parent's other children. Any exception here is only
        // logged.
        try {

            //先清空父视图
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            //再移除自己
            contentContainer.removeView(view);

        } catch (Exception e) {
            AppLogger.log(e.getMessage());
        }

        contentContainer.addView(view);
        // Content is added hidden; it appears only when showMode switches to normal mode.
        contentContainer.setVisibility(View.GONE);
        topContentShown = false;
    }

    /**
     * Hides the content without changing currentMode, so a later showMode call in normal mode,
     * such as through setSelectGiftViewVisibility, shows it again.
     */
    public void hideContent() {
        if (contentContainer != null) {
            topContentShown = false;
            contentContainer.setVisibility(View.GONE);
        }
    }

    public void setSelectGiftViewVisibility(int visible) {
        // Passing a new Exception makes the log include the caller's stack trace; the visible
        // argument is not read, and the stored mode's visibility is reapplied instead.
        Log.i("TopView", "set select stack", new Exception());
        if (contentContainer == null) return;
        showMode(currentMode);
    }

    public void setRedPacketNoticeView(GiftModel model) {
        // A null model or a model without luckGiftBanner returns to normal mode. Otherwise
        // luckGiftBanner supplies the notice title and content.
        if (model == null || model.luckGiftBanner == null) {
            showMode(MODE_NORMAL);
            return;
        }
        showMode(MODE_LUCK_GIFT);
        if (redPacketView != null) {
            redPacketView.bind(model.luckGiftBanner.title, model.luckGiftBanner.content);
        }
    }

    public void bindGiftModel(GiftModel model, boolean isLandscape) {
    }

    /**
     * Records the mode so setSelectGiftViewVisibility can reapply it; luck-gift mode shows the exp
     * container and hides the content, and any other value does the reverse.
     */
    private void showMode(int mode) {
        this.currentMode = mode;
        if (mode == MODE_LUCK_GIFT) {
            contentContainer.setVisibility(GONE);
            expViewContainer.setVisibility(VISIBLE);
        } else {
            contentContainer.setVisibility(VISIBLE);
            expViewContainer.setVisibility(GONE);
        }
    }
}
