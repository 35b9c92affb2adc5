/*
 * Shows payment options in a RecyclerView where each position has its own pre-made holder,
 * supplied through setHolders, and one option is selected at a time. Binding the selected row
 * tells the listener which PaymentInfo is chosen. Tapping a row moves the selection and redraws
 * the whole list.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;

import java.util.ArrayList;
import java.util.List;

public class PayCardAdapter extends BaseRecyclerAdapter {

    public interface OnPaymentSelectedListener {
        void onPaymentSelected(PaymentInfo paymentInfo);
    }

    private List<PaymentInfo> paymentInfos = new ArrayList<>();
    /**
     * Starts at 0, so the first option is highlighted and reported to the listener on its first
     * bind.
     */
    private int selectedPosition = 0;
    private OnPaymentSelectedListener listener;

    private boolean showGiftBadge = false;

    private List<? extends BaseRecycleViewHolder> viewHolders = new ArrayList<>();

    public PayCardAdapter(Context context, OnPaymentSelectedListener listener, boolean showGiftBadge) {
        super(context);
        this.listener = listener;
        this.showGiftBadge = showGiftBadge;
    }

    /**
     * Returning the position as the view type makes createItemHolder take the holder at that
     * index. The list from setHolders must therefore have at least as many entries as
     * paymentInfos, in the same order.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return viewHolders.get(viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public void bindItem(BaseRecycleViewHolder holder, final int position) {

        PayCardItemHolder itemHolder = (PayCardItemHolder) holder;
        PaymentInfo paymentInfo = paymentInfos.get(position);
        itemHolder.bindData(paymentInfo, position);
        // The listener is called on every bind of the selected row, not only on clicks, so it can
        // fire more than once for the same choice.
        if (selectedPosition == position) {
            itemHolder.setSelectedState(true);
            listener.onPaymentSelected(paymentInfos.get(position));
        } else {
            itemHolder.setSelectedState(false);
        }

        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //根据位置position
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        itemHolder.setGiftVisible(showGiftBadge && paymentInfo.num >= 60);
    }

    public void setHolders(List<? extends BaseRecycleViewHolder> holders) {
        this.viewHolders = holders;
    }

    public void setPaymentInfos(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paymentInfos.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

}
