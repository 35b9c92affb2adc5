/*
 * Settings panel for the bubble game with three toggles (show, buy, animation) and four tappable
 * rows whose clicks are debounced and then passed to the listener set with setClickListener.
 * Toggle state flows both ways through the presenter: refresh reads it into the toggles via
 * setToggles, and user changes write it back. The listening flag separates the two directions, so
 * that values placed by setToggles are not saved again. setPresenter must be called before refresh
 * or any save has an effect.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.game.bubble.present.GameBubbleContract;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.network.Network;

/**
 * 气泡设置面板
 */
public class BubbleSettingView extends CustomBaseViewLinear implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ToggleButton showToggle;
    private ToggleButton buyToggle;
    private ToggleButton animToggle;
    private View.OnClickListener clickListener;
    private GameBubbleContract presenter;
    /**
     * False only while setToggles is setting checked states, so onCheckedChanged can tell those
     * changes from user taps.
     */
    private boolean listening = true;

    public BubbleSettingView(Context context) {
        super(context);
    }

    public BubbleSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.bubble_setting_back).setOnClickListener(this);
        findViewById(R.id.bubble_magic_stick).setOnClickListener(this);
        findViewById(R.id.bubble_reward_entry).setOnClickListener(this);
        findViewById(R.id.bubble_rule).setOnClickListener(this);
        showToggle = findViewById(R.id.togglebtn_show);
        showToggle.setOnCheckedChangeListener(this);
        buyToggle = findViewById(R.id.togglebtn_buy);
        buyToggle.setOnCheckedChangeListener(this);
        animToggle = findViewById(R.id.togglebtn_anim);
        animToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        // Back, magic stick, reward and rule rows all arrive here; this view handles none of them
        // itself.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void refresh() {
        if (presenter == null) {
            return;
        }
        // With no presenter the toggles keep whatever state they last had.
        setToggles(presenter.isSwitchOn(), presenter.isLocked(), presenter.isAnimAllowed());
    }

    public void setToggles(boolean isShowOn, boolean isLocked, boolean isAnimAllowed) {
        if (showToggle != null) {
            // Clearing listening before each setChecked makes the resulting onCheckedChanged
            // callback return early instead of saving the value it was just given; a toggle that
            // is null is skipped.
            listening = false;
            showToggle.setChecked(isShowOn);
        }
        if (buyToggle != null) {
            listening = false;
            buyToggle.setChecked(isLocked);
        }
        if (animToggle != null) {
            listening = false;
            animToggle.setChecked(isAnimAllowed);
        }
        // Re-armed only after all three toggles are set, so later user taps are saved again.
        listening = true;
    }

    public void setPresenter(GameBubbleContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // When offline, the change is not saved and a toast reports the missing network.
        if (!Network.isNetworkAvailable(getContext())) {
            ToastUtils.show(getResources().getString(R.string.network_no_avaliable_sixin));
            return;
        }

        if (!listening) {
            return;
        }

        switch (compoundButton.getId()) {
            case R.id.togglebtn_show:
                saveShowSetting();
                break;
            // The buy and animation toggles share one save call, so changing either sends the
            // current state of both together; turning animation off while buy is checked saves
            // (true, false).
            case R.id.togglebtn_buy:
                saveBuyAnimSettings();
                break;
            case R.id.togglebtn_anim:
                saveBuyAnimSettings();
                break;
            default:
                break;
        }
    }

    private void saveShowSetting() {
        if (presenter == null) {
            return;
        }
        // The show toggle is saved on its own, apart from the buy and animation pair.
        presenter.setSwitchOn(showToggle.isChecked());
    }

    private void saveBuyAnimSettings() {
        if (presenter == null) {
            return;
        }
        presenter.saveSettings(buyToggle.isChecked(), animToggle.isChecked());
        ToastUtils.show("保存成功");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_game_bubble_setting;
    }
}
