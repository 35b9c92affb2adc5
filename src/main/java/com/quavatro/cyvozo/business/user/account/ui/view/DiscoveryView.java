/*
 * Settings page with two toggles: a gift switch stored through ConfigManager, and a Dokit switch
 * whose state lives in a static field and drives DokitManager. The layout is inflated and wired in
 * onViewHidden, which sets up the title bar, applies each toggle's current state and registers
 * this view as the listener for both. onCheckedChanged then uses the button id to decide which
 * setting to change.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.dokit.DokitManager;
import com.quavatro.cyvozo.mechanism.config.ConfigManager;

public class DiscoveryView extends CyvoZoBaseView implements CompoundButton.OnCheckedChangeListener {

    public DiscoveryView(Context context) {
        super(context);
    }

    public DiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static, so the Dokit choice survives rebuilding the view within the process; it starts true,
     * so the toggle is checked at first.
     */
    static boolean dokitSwitchOn = true;
    private GlobalTitleBar titleBar;

    @Override
    public void onViewHidden() {
        setContentView(R.layout.user_discovery);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(AppUtils.getString(R.string.settings_title));
        titleBar.setStyle(0);
        // Closing the page finishes the host, so the context must be an CyvoZoBaseActivity.
        titleBar.setOnClick(() -> closePage());

        ToggleButton tb = (ToggleButton) findViewById(R.id.togglebtn_gift_switch);
        // The state is set before the listener is attached, so applying the stored value does not
        // fire onCheckedChanged and write it back.
        tb.setChecked(ConfigManager.isGiftSwitchOn());
        tb.setOnCheckedChangeListener(this);

        tb = (ToggleButton) findViewById(R.id.togglebtn_dokit_switch);
        // A hidden toggle still gets its state and listener; only its visibility changes.
        tb.setVisibility(DokitManager.isSwitchHidden() ? View.GONE : View.VISIBLE);
        tb.setChecked(dokitSwitchOn);
        tb.setOnCheckedChangeListener(this);
    }

    private void closePage() {
        ((CyvoZoBaseActivity) getContext()).finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.togglebtn_gift_switch:
                ConfigManager.setGiftSwitchOn(isChecked);
                break;
            case R.id.togglebtn_dokit_switch:
                // Recorded before enabling or disabling so that a rebuilt page shows the same
                // state.
                dokitSwitchOn = isChecked;
                if (isChecked) DokitManager.enable();
                else DokitManager.disable();
                break;
            // Checked changes from any other button are ignored.
            default:
                break;
        }
    }
}
