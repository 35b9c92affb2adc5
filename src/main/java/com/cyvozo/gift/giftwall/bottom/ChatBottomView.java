/*
 * Chat variant of the bottom bar. After the base layout is built, it recolors the balance,
 * starlight, charge and exchange text with one accent color and swaps the button backgrounds and
 * arrow icons. Its updateBalance runs the base logic, then always hides the exchange button and
 * the score layout, overriding the starlight threshold.
 */
package com.cyvozo.gift.giftwall.bottom;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvozo.gift.R;

public class ChatBottomView extends BottomView {

    public ChatBottomView(Context context, String from, int color) {
        super(context, from, color);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The accent is parsed once into color and then applied to every recolored text.
        int color = Color.parseColor("#FF6793");
        accountBalanceText.setTextColor(Color.parseColor("#FF6793"));

        starlightText.setTextColor(color);
        chargeButton.setBackgroundResource(R.drawable.bg_shape_giftwall_btn);
        exchargeButton.setBackgroundResource(R.drawable.bg_shape_chat_giftwall_btn);
        firstChargeIcon.setImageResource(R.drawable.ic_gift_chat);
        ImageView arrowCharge = findViewById(R.id.iv_charge_arrow);
        arrowCharge.setImageResource(R.drawable.ic_pay_arrow_red);
        ImageView arrowExcharge = findViewById(R.id.iv_excharge_arrow);
        arrowExcharge.setImageResource(R.drawable.ic_pay_arrow_red);
        chargeText.setTextColor(color);
        TextView exchargeText = findViewById(R.id.tv_excharge);
        exchargeText.setTextColor(color);
    }

    @Override
    public void updateBalance(String balance, double starlight, double score) {
        // super runs first, so its visibility choices for the exchange button and score layout are
        // overwritten below.
        super.updateBalance(balance, starlight, score);
        exchargeButton.setVisibility(GONE);
        if (null != scoreLayout) {
            scoreLayout.setVisibility(GONE);
        }
    }


}
