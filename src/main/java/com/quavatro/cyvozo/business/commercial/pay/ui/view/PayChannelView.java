/*
 * One tappable payment-option row. It inflates its layout into itself, shows the model's icon and
 * title, and swaps a checkbox image to mark the row as selected. It also has an optional divider
 * at the top, and it keeps the model so callers can read back which channel the row stands for.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentMoreShowModel;

/**
 * Function: 单个支付选项
 */
public class PayChannelView extends RelativeLayout {

    private TextView titleView;
    private ImageView iconView;
    private ImageView selectedFlagView;
    private View topLine;
    private PaymentMoreShowModel model;

    public PayChannelView(Context context, PaymentMoreShowModel model) {
        super(context);
        if (context == null) {
            return;
        }

        initViews(context);
        setData(model);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.charge_view_channel_item, this);
        topLine = findViewById(R.id.v_top_line);
        iconView = (ImageView) findViewById(R.id.iv_pay_icon);
        titleView = (TextView) findViewById(R.id.tv_pay_text);
        selectedFlagView = (ImageView) findViewById(R.id.img_selected_flag);
    }

    public void setData(PaymentMoreShowModel model) {
        this.model = model;
        // The icon id is applied as a background; a 0 id clears the background, so the row shows
        // no icon.
        iconView.setBackgroundResource(model.drawable_icon);
        titleView.setText(this.model.title);
    }

    public void setTopLineVisible(boolean visible) {
        topLine.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Selection is shown only by swapping between the checked and normal checkbox drawables; the
     * row stores no flag of its own.
     */
    public void setChoice(boolean choice) {
        if (choice) {
            selectedFlagView.setImageResource(R.drawable.icon_checkbox_checked);
        } else {
            selectedFlagView.setImageResource(R.drawable.icon_checkbox_normal);
        }
    }

    /**
     * Returns the model passed to the most recent setData call.
     */
    public PaymentMoreShowModel getmPaymentMoreShowModel() {
        return model;
    }
}
