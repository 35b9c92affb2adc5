/*
 * Lets the user buy hammers either as a preset stick bundle held in selectedStick or as a typed
 * count, and shows the diamond cost and balance. Each edit of numberInput runs onInputChanged
 * through the text watcher, which clamps the count, clears the preset selection and writes the
 * cost into needDiamondView. The buy button then checks the balance in hasEnoughDiamonds, which
 * reads that cost text back, and passes the count to the presenter's buyHammers with this view as
 * the purchase callback. Input handling and purchase return early until setPresenter has been
 * called, and clicks other than buy and delete go to the listener from setClickListener.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.game.bubble.adapter.BubbleStickAdapter;
import com.quavatro.cyvozo.business.game.bubble.entity.BubbleStick;
import com.quavatro.cyvozo.business.game.bubble.present.GameBubbleContract;
import com.quavatro.cyvozo.business.game.bubble.present.PurchaseCallback;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.message.MessageService;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 *  购买魔棒页面
 */

public class BubbleMagicStickView extends CustomBaseViewLinear implements View.OnClickListener,PurchaseCallback {
    private RecyclerView recyclerView;
    private BubbleStickAdapter stickAdapter;
    private GameBubbleContract presenter;
    /**
     * The chosen preset bundle; null means the typed count in numberInput decides both the price
     * check and the purchase count.
     */
    private BubbleStick selectedStick;
    private View.OnClickListener clickListener;
    private TextView hammerCountView;
    private TextView diamondBalanceView;
    private TextView needDiamondView;
    private ImageView needDiamondIcon;
    private ImageView deleteButton;
    private EditText numberInput;
    private RelativeLayout hammerLayout;

    public BubbleMagicStickView(Context context) {
        super(context);
    }

    public BubbleMagicStickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleMagicStickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.bubble_stick_back).setOnClickListener(this);
        findViewById(R.id.stick_root).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        hammerCountView = (TextView) findViewById(com.wellara.chorus.R.id.tv_num);
        diamondBalanceView = (TextView) findViewById(R.id.tv_diamond_balance);
        needDiamondView = (TextView) findViewById(R.id.tv_need_diamond);
        needDiamondIcon = (ImageView) findViewById(R.id.iv_need_diamond);
        deleteButton = (ImageView) findViewById(R.id.iv_del);
        // The delete button starts hidden, and onInputChanged shows it only while a valid typed
        // count is in the field.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);
        numberInput = (EditText) findViewById(R.id.et_num);
        // Turning off long press keeps the text selection menu, and with it paste, from opening on
        // the count field.
        numberInput.setLongClickable(false);
        numberInput.addTextChangedListener(new MyTextWatcher());
        findViewById(R.id.btn_buy_confirm).setOnClickListener(this);
        hammerLayout = (RelativeLayout) findViewById(R.id.rl_hammer);
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(final View v) {
        // Repeated taps that ClickUtils counts as too fast are dropped, so one purchase is not
        // sent twice.
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_buy_confirm) {
            hideKeyboard();
            submitBuy();
        } else if (id == R.id.iv_del) {
            // Clearing the text re-runs the watcher, whose empty branch resets the cost to 0,
            // grays the icon and hides this button again.
            numberInput.setText("");
        } else {
            // The back button and the root area land here and are forwarded after closing the
            // keyboard.
            hideKeyboard();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }

    private void submitBuy() {
        if (presenter == null) {
            return;
        }
        // The balance is checked before the count is read. When it falls short, a charge-click
        // message is broadcast through MessageService and nothing is bought.
        if (!hasEnoughDiamonds()) {
            ServiceCenter.get(MessageService.class).broadcast(context, "live", "click_charge");
            return;
        }
        int count = 0;
        // With no preset chosen the count is the typed text. onInputChanged keeps that text empty
        // or between 1 and 500, so an empty field means there is nothing to buy.
        if (selectedStick == null) {
            String countStr = numberInput.getText().toString().trim();
            if (TextUtils.isEmpty(countStr)) {
                return;
            }
            count = Integer.valueOf(countStr);
        } else {
            count = selectedStick.count;
        }
        presenter.buyHammers(count, this);
    }

    private boolean hasEnoughDiamonds() {
        // A balance of zero or less fails at once, whatever the cost.
        int balance = presenter.getDiamond();
        if (balance <= 0) {
            return false;
        }
        // For a typed count the cost is the text onInputChanged wrote into needDiamondView. Empty
        // text counts as affordable, and submitBuy then stops on the empty input.
        if (selectedStick == null) {
            //自定义输入的少棒数量
            String priceText = needDiamondView.getText().toString().trim();
            if (TextUtils.isEmpty(priceText)) {
                return true;
            }
            int needDiamond = Integer.valueOf(priceText);
            return balance >= needDiamond;
        }else {
            //选中的某一组少棒的价格
            int needDiamond = selectedStick.count * selectedStick.price;
            return balance >= needDiamond;
        }
    }

    public void updateHammerCount() {
        if (presenter != null && hammerCountView != null) {
            hammerCountView.setText(presenter.getHammer() + " ");
        }
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            onInputChanged();
        }
    }

    private void onInputChanged() {

        if (presenter == null || numberInput == null) {
            return;
        }
        String countStr = numberInput.getText().toString().trim();
        if (TextUtils.isEmpty(countStr)) {
            // Empty input falls back to the first preset (position 0), while the cost shows 0 with
            // the gray icon.
            updateStickSelection(0);
            needDiamondView.setText("0");
            needDiamondIcon.setImageResource(R.drawable.bubble_diamond_gray);
            deleteButton.setVisibility(View.GONE);
            return;
        }
        Integer count = 0;
        // Text that does not parse, such as a number too large for int, leaves count at 0 and is
        // only logged.
        try {
            count = Integer.valueOf(countStr);
        } catch (Exception e) {
            AppLogger.e("BubbleMagicStickView:input-" + e.getMessage());
        }

        // Both a typed 0 and unparsable text end here. setText("") re-enters the watcher through
        // the empty branch.
        if (count == 0) {
            numberInput.setText("");
            ToastUtils.show(getContext().getResources().getString(R.string.bubble_limit));
            return;
        }

        // Typing 600 replaces the text with "500". That setText fires the watcher again, which
        // then takes the else branch for 500, and setSelection puts the cursor after the new text.
        if (count > 500 || countStr.length() > 9) {
            numberInput.setText("500");
            ToastUtils.show(getContext().getResources().getString(R.string.bubble_limit));
            numberInput.setSelection(numberInput.getText().toString().length());
        }else{
            // Passing -1 clears every preset flag, because no index equals it. selectedStick is
            // then nulled so the typed count governs.
            updateStickSelection(-1);
            selectedStick = null;
            deleteButton.setVisibility(View.VISIBLE);
            // For example, 30 typed at a hammer price of 10 shows a cost of 300.
            needDiamondView.setText(count * presenter.getHammerPrice() + "");
            needDiamondIcon.setImageResource(R.drawable.bubble_diamond_small);
        }
    }

    /**
     * A position of 0 or more selects that item, and must exist in the adapter's list. If the item
     * is already flagged, the method returns without a redundant refresh, and -1 clears all flags.
     */
    private void updateStickSelection(int position) {
        if (stickAdapter == null) {
            return;
        }
        List<BubbleStick> data = stickAdapter.getItems();
        if (position >= 0) {
            selectedStick = data.get(position);
            if (selectedStick.selected) {
                return;
            }
        }
        for (int i = 0; i < data.size(); i++) {
            // Only the item at position is flagged, so exactly one preset (or none for -1) shows
            // as selected.
            data.get(i).selected = i == position ? true : false;
        }
        stickAdapter.notifyDataSetChanged();
    }

    public void updateDiamondBalance() {
        if (presenter == null || diamondBalanceView == null) {
            return;
        }
        int diamond = presenter.getDiamond();
        diamondBalanceView.setText("" + formatCount((double) diamond));
    }


    public void setPresenter(GameBubbleContract presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_magic_stick;
    }

    @Override
    public void onResult(Bundle params) {
    }

    /**
     * Calls with fromInit true do nothing; other calls show the bubble_stick_no_more toast.
     */
    public void setHammers(boolean fromInit) {
        if (!fromInit) {
            String hint = getContext().getResources().getString(R.string.bubble_stick_no_more);
            ToastUtils.show(hint);
        }
    }

    public void hideKeyboard() {
        if (context == null) {
            return;
        }
        // The keyboard is hidden only when the view sits in an Activity, using the count field's
        // window token.
        if (context instanceof Activity) {
            InputMethodManager inputMethodManager = (InputMethodManager) ((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
        }
    }
    /**
     * Shortens a count for display. 99999 gives "99999", and 123456 gives "12.3万" (tenths rounded
     * down). 12345678 gives "1234万", and 250000000 gives "2.5亿". Below 99900000000 whole 亿 are
     * shown, and anything larger becomes "999+亿".
     */
    private String formatCount(double count) {
            int iCount = (int)count;
        if (count < 100000){
            return String.valueOf(iCount);
        }else if (count >= 100000l && count < 1000000l){
            DecimalFormat df = new DecimalFormat("###.0");
            df.setRoundingMode(RoundingMode.DOWN);
            double dCount = count / 10000.0;
            return df.format(dCount) + "万";
        }else if (count >= 1000000l && count < 100000000l){
            return (int) (count / 10000.0) + "万";
        }else if (count >= 100000000l && count < 10000000000l){
            DecimalFormat df = new DecimalFormat("###.0");
            df.setRoundingMode(RoundingMode.DOWN);
            return df.format(count / 100000000.0) + "亿";
        }else if (count < 99900000000l){
            return (int) (count / 100000000.0) + "亿";
        }
        return "999+亿";
    }
}
