/*
 * Bottom bar of a gift wall that shows the balance and starlight labels and a send button for the
 * selected gift. A caller passes in the selection through setGift, which also decides whether the
 * button is enabled, and registers a GiftSendListener. Tapping the button saves the gift's id in a
 * preference and then passes the gift to that listener.
 */
package com.wellara.chorus.gift.view.bottom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.gift.model.GiftModel;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;

/**
 * 底部Bar
 */
public class BottomView extends LinearLayout implements View.OnClickListener {

    protected TextView accountBalanceTv;
    protected TextView starlightTv;
    private GiftModel giftModel;
    private LinearLayout bottomLayout;
    private View sendButton;
    private View diamondLayout;
    private View starLayout;
    private GiftSendListener sendListener;
    private String giftWallId;
    private PreferenceHelper.BooleanPreference letterStampSetting = PreferenceHelper.ofBoolean("GIFTWALL_GIFT_LETTER_STAMP", false);

    /**
     * Persisted id of the last gift sent from this bar, with 0 as the given default; it is written
     * on every send from onClick.
     */
    private PreferenceHelper.IntPreference defaultSelectGiftId = PreferenceHelper.ofInt("default_select_gift_id", 0);

    @SuppressLint("ResourceType")
    public BottomView(Context context, String giftWallId, @ColorRes int bgColorId) {
        super(context);
        this.giftWallId = giftWallId;
        // A resource id of 0 or below falls back to the gift wall colour, so callers can pass 0 to
        // get the default background.
        setBackgroundResource(bgColorId > 0 ? bgColorId : R.color.business_giftwall_color);
        setOrientation(HORIZONTAL);
        setMinimumHeight(DensityUtil.dip2px(getContext(), 44.0F));
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflates the bar's layout into this view itself; the lookups below find children of that
        // layout, and the diamond and star sections start hidden.
        inflate(getContext(), R.layout.refactor_layout_giftwall_bottom, this);
        bottomLayout = (LinearLayout) findViewById(R.id.gift_wall_bottom_llyt);
        accountBalanceTv = (TextView) findViewById(R.id.txt_account_balance);
        starlightTv = (TextView) findViewById(R.id.room_gift_account_starlight_tv);
        accountBalanceTv.setTextColor(0xffffffff);
        starlightTv.setTextColor(0xffffffff);
        sendButton = findViewById(R.id.btn_gift_send);
        sendButton.setOnClickListener(this);
        diamondLayout = findViewById(R.id.ll_diamond);
        diamondLayout.setVisibility(GONE);
        starLayout = findViewById(R.id.ll_star);
        starLayout.setVisibility(GONE);
    }

    /**
     * Returns the inflated inner layout rather than this view.
     */
    public View getCurrentRootView() {
        return bottomLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gift_send:
                // With no selected gift the tap does nothing; otherwise the id is saved first,
                // then the listener gets the same model.
                if (giftModel != null) {
                    defaultSelectGiftId.set(giftModel.id);
                    sendListener.onGiftSend(giftModel);
                }
                break;
        }
    }

    /**
     * 设置当前选中的礼物
     */
    public final void setGift(GiftModel model,boolean isCanSend) {
        this.giftModel = model;

        // The button is made visible on every call. A null model disables it, and a non-null model
        // enables it only when isCanSend is true.
        setSendVisibility(VISIBLE);

        if (model == null) {
            sendButton.setEnabled(false);
            return;
        }
        sendButton.setEnabled(isCanSend);
    }

    public final void setSendVisibility(int visibility) {
        sendButton.setVisibility(visibility);
    }

    public void setGiftWallBottomListener(GiftSendListener giftWallBottomListener) {
        this.sendListener = giftWallBottomListener;
    }

    public interface GiftSendListener {
        void onGiftSend(@Nullable GiftModel model);
    }
}
