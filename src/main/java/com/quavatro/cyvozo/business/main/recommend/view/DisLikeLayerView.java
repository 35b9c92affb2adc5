/*
 * A frame overlay, inflated from view_dislikelayer, that remembers which recommendation card and
 * list position it is bound to. It vibrates briefly each time a card is bound. It removes itself
 * from its parent when the reason button is tapped. Call bindCard after construction; the listener
 * setter only stores the callback.
 */
package com.quavatro.cyvozo.business.main.recommend.view;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;

/**
 * 点击不喜欢的浮层
 */

public class DisLikeLayerView extends FrameLayout implements View.OnClickListener {
    private int position;
    private HomeRecCard card;
    private Vibrator vibrator;
    private CardChangeListener listener;

    public DisLikeLayerView(Context context) {
        super(context);
        initView();
        initVibrator();
    }

    private void initVibrator() {
        // The result is null-checked in bindCard before any vibration.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_dislikelayer, this);
        root.findViewById(R.id.btn_reason).setOnClickListener(this);
    }

    public void bindCard(int index, HomeRecCard card) {
        position = index;
        this.card = card;
        if (vibrator != null) {
            // The long overload takes milliseconds, so this is a 40 ms pulse on every bind.
            vibrator.vibrate(40);
        }
    }


    @Override
    public void onClick(View v) {
        // Removal only happens while the overlay is attached; a tap on a detached overlay does
        // nothing.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }


    public void setOnCardItemNeedChangeListener(CardChangeListener listener) {
        this.listener = listener;
    }

    public interface CardChangeListener {

    }
}
