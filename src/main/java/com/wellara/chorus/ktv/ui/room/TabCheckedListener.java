package com.wellara.chorus.ktv.ui.room;

import android.widget.RadioGroup;

import com.wellara.chorus.R;

/**
 * The song panel's tab buttons: the mic queue is tab 0, song selection tab 1.
 */
final class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final KtvTabView tabView;

    TabCheckedListener(KtvTabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.mike_list_radio_btn) {
            tabView.switchTab(0);
        } else if (checkedId == R.id.select_song_radio_btn) {
            tabView.switchTab(1);
        }
    }
}
