/*
 * Holds the views of one payment card row and fills them in separate steps. bindData sets the
 * diamond count, price, description and worthwhile marker; setSelectedState switches between the
 * selected and plain styles; setGiftVisible toggles the gift icon. PayCardAdapter calls all three
 * on each bind, and create inflates the row layout for a new holder.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.AppUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;
import com.quavatro.cyvozo.common.util.UserViewUtils;

public class PayCardItemHolder extends BaseRecycleViewHolder<PaymentInfo> {

    private RelativeLayout contentLayout;
    private TextView diamondText;
    private TextView moneyText;
    private LinearLayout descLayout;
    private TextView descText;


    public PayCardItemHolder(View itemView) {
        super(itemView);

        // All child views are looked up once in the constructor. The three icon fields declared
        // below it have no initializer, so these assignments remain in place.
        contentLayout = (RelativeLayout) findView(R.id.rl_charge_content);
        diamondText = (TextView) findView(R.id.txt_cell_diamond);
        moneyText = (TextView) findView(R.id.txt_cell_charge_money);
        descLayout = (LinearLayout) findView(R.id.ll_charge_card_desc);
        descText = (TextView) findView(R.id.tv_charge_head_desc);
        choiceIcon = (ImageView) findView(R.id.img_charge_item_choice);
        worthwhileIcon = (ImageView) findView(R.id.img_worthwhile);
        giftIcon = (ImageView) findView(R.id.iv_first_charge_gift);

    }

    private ImageView choiceIcon;
    private ImageView worthwhileIcon;
    private ImageView giftIcon;


    @Override
    public void bindData(PaymentInfo info, int position) {
        diamondText.setText(AppUtils.getString(R.string.charge_view_balance_default, info.num));
        // The price uses the charge_withdraw_cash_money string, with pay_money passed through
        // formatHundredths first.
        moneyText.setText(AppUtils.getString(R.string.charge_withdraw_cash_money, UserViewUtils.formatHundredths(info.pay_money)));

        // A description that StringUtils.isEmpty rejects hides the whole block instead of showing
        // an empty label.
        if (!StringUtils.isEmpty(info.desc)) {
            descText.setText(info.desc);
            descLayout.setVisibility(View.VISIBLE);
        } else {
            descLayout.setVisibility(View.GONE);
        }

        // Only the value 1 shows the worthwhile icon.
        if (1 == info.worthWhile) {
            worthwhileIcon.setVisibility(View.VISIBLE);
        } else {
            worthwhileIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches set the background, both text colours and the check icon, so switching a
     * reused row between states leaves nothing from the old one.
     */
    public void setSelectedState(boolean select) {
        if (select) {
            contentLayout.setBackgroundResource(R.drawable.charge_item_select);
            diamondText.setTextColor(getContext().getResources().getColor(R.color.business_charge_confirm));
            moneyText.setTextColor(getContext().getResources().getColor(R.color.business_charge_confirm));
            choiceIcon.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setBackgroundResource(R.drawable.charge_item_unselect);
            diamondText.setTextColor(getContext().getResources().getColor(R.color.inke_color_100));
            moneyText.setTextColor(getContext().getResources().getColor(R.color.inke_color_127));
            choiceIcon.setVisibility(View.GONE);
        }
    }

    public void setGiftVisible(boolean show){
        giftIcon.setVisibility(show?View.VISIBLE:View.GONE);
    }


    /**
     * Passing false for attachToRoot returns the inflated row itself without adding it to parent;
     * RecyclerView attaches it later when it lays out the holder.
     */
    public static PayCardItemHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new PayCardItemHolder(inflater.inflate(R.layout.charge_card_item, parent, false));
    }


}
