/*
 * Payment-method picker holding two PayChannelView rows, WeChat (id 2) and Alipay (id 1), in a
 * container. selectedChannelId records the checked row. Tapping a row checks it, unchecks the
 * other and reports the id to the listener. The fold and unfold buttons hide or show the unchecked
 * row, so a folded picker shows only the checked row and one button is visible at a time.
 * setSelected changes the check from code and leaves a folded picker still showing only the
 * checked row.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentMoreShowModel;

/**
 * Function: 支付方式选择
 */

public class PayMethodSelectView extends RelativeLayout {

    private PayChannelView aliChannel;
    private PayChannelView wechatChannel;
    private View foldButton;
    private View unfoldButton;
    //渠道编号 2：微信 1：支付宝
    private int selectedChannelId = 2;
    private OnChannelSelectedListener listener;


    public PayMethodSelectView(Context context) {
        super(context);
        initViews(context);
    }

    public PayMethodSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PayMethodSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_pay_method_select_view, this);

        LinearLayout channelContainer = (LinearLayout) findViewById(R.id.pay_channel_container);

        PaymentMoreShowModel wechat = new PaymentMoreShowModel();
        wechat.title = AppContext.getString(R.string.charge_view_wechat_pay);
        wechat.channelId = 2;
        wechat.drawable_icon = R.drawable.ic_charge_view_wechat;
        wechatChannel = new PayChannelView(context, wechat);
        wechatChannel.setChoice(true);
        // Indexes 0 and 1 put the two rows, WeChat first, ahead of any children the container
        // already holds from the layout.
        channelContainer.addView(wechatChannel, 0);

        PaymentMoreShowModel ali = new PaymentMoreShowModel();
        ali.title = AppContext.getString(R.string.charge_view_ali_pay);
        ali.channelId = 1;
        ali.drawable_icon = R.drawable.ic_charge_view_alipay;
        aliChannel = new PayChannelView(context, ali);
        // Alipay is the second row, so it draws the divider; it starts hidden, leaving only the
        // checked WeChat row showing.
        aliChannel.setTopLineVisible(true);
        aliChannel.setChoice(false);
        aliChannel.setVisibility(GONE);
        channelContainer.addView(aliChannel, 1);

        wechatChannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called on every tap, even when this row was already checked.
                selectedChannelId = 2;
                wechatChannel.setChoice(true);
                aliChannel.setChoice(false);
                if (listener != null) {
                    listener.onChannelSelected(selectedChannelId);
                }
            }
        });

        aliChannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedChannelId = 1;
                wechatChannel.setChoice(false);
                aliChannel.setChoice(true);
                if (listener != null) {
                    listener.onChannelSelected(selectedChannelId);
                }
            }
        });

        foldButton = findViewById(R.id.pay_method_fold);
        foldButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                collapse();
            }
        });

        unfoldButton = findViewById(R.id.pay_method_unfold);
        unfoldButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                expand();
            }
        });
    }

    private void collapse() {
        // Hides the unchecked row. When Alipay (1) is checked, it becomes the only visible row, so
        // its divider is turned off as well.
        if (selectedChannelId == 2) {
            aliChannel.setVisibility(GONE);
        } else {
            wechatChannel.setVisibility(GONE);
            aliChannel.setTopLineVisible(false);
        }
        unfoldButton.setVisibility(VISIBLE);
        foldButton.setVisibility(GONE);
    }

    private void expand() {
        // Shows the row that collapse hid and restores Alipay's divider, because Alipay sits below
        // WeChat whenever both rows are visible.
        if (selectedChannelId == 2) {
            aliChannel.setVisibility(VISIBLE);
            aliChannel.setTopLineVisible(true);
        } else {
            wechatChannel.setVisibility(VISIBLE);
            aliChannel.setTopLineVisible(true);
        }
        unfoldButton.setVisibility(GONE);
        foldButton.setVisibility(VISIBLE);
    }

    /**
     * Checks the row of channelId (2 WeChat, 1 Alipay; other ids change nothing) without telling
     * the listener, e.g. for the server's default channel. A folded list shows the checked row.
     */
    public void setSelected(int channelId) {
        if (channelId != 1 && channelId != 2) {
            return;
        }
        selectedChannelId = channelId;
        wechatChannel.setChoice(channelId == 2);
        aliChannel.setChoice(channelId == 1);
        // The visible unfold button marks a folded picker. Showing both rows first undoes the
        // earlier collapse, so collapse then hides the row that is now unchecked; for example,
        // after setSelected(1) it hides WeChat.
        if (unfoldButton.getVisibility() == VISIBLE) {
            wechatChannel.setVisibility(VISIBLE);
            aliChannel.setVisibility(VISIBLE);
            collapse();
        }
    }

    public void setOnSelectedListener(OnChannelSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives 2 or 1 after the user taps a row, but is not called for setSelected.
     */
    public interface OnChannelSelectedListener {
        void onChannelSelected(int channelId);
    }
}
