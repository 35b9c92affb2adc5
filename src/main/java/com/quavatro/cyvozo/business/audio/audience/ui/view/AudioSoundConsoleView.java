/*
 * Sound-effect panel for the host with four options, each a container, a border image and a
 * button. selectedIndex is the highlighted option and currentIndex is the one applied. Both are
 * static and persisted in PreferenceCache, so every instance shares them and restores them on
 * creation. Tapping an option highlights it and saves it as selected. Confirm is enabled only
 * while selected and current differ, and confirming copies selected into current, saves it and
 * notifies the listener.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;

import java.util.ArrayList;

/**
 * 主播端底部音效选择面板
 */

public class AudioSoundConsoleView extends CustomBaseViewLinear implements View.OnClickListener {

    /**
     * Static, so every instance and any other reader share the same two values; initViews
     * overwrites both from storage.
     */
    public static int currentIndex = 0;
    public static int selectedIndex = 0;

    private RelativeLayout containerLayout;
    private RelativeLayout firstContainer;
    private RelativeLayout secondContainer;
    private RelativeLayout thirdContainer;
    private RelativeLayout fourthContainer;
    private ImageView bgImage1;
    private ImageView bgImage2;
    private ImageView bgImage3;
    private ImageView bgImage4;
    private Button bgButton1;
    private Button bgButton2;
    private Button bgButton3;
    private Button bgButton4;

    /**
     * Parallel lists filled in container order, so index 0 to 3 names the same option in both
     * lists and in the index fields.
     */
    public ArrayList<Button> optionButtons;
    public ArrayList<ImageView> optionImages;
    public Button confirmButton;

    private SoundConsoleListener itemClickListener;

    public AudioSoundConsoleView(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_host_sound_console_view;
    }

    public void setOnItemClickListener(SoundConsoleListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void initViews() {
        containerLayout = (RelativeLayout) findViewById(R.id.contain);
        containerLayout.setOnClickListener(this);
        firstContainer = (RelativeLayout) findViewById(R.id.rl_container1);
        firstContainer.setOnClickListener(this);
        secondContainer = (RelativeLayout) findViewById(R.id.rl_container2);
        secondContainer.setOnClickListener(this);
        thirdContainer = (RelativeLayout) findViewById(R.id.rl_container3);
        thirdContainer.setOnClickListener(this);
        fourthContainer = (RelativeLayout) findViewById(R.id.rl_container4);
        fourthContainer.setOnClickListener(this);
        bgImage1 = (ImageView) findViewById(R.id.iv_bg1);
        bgImage2 = (ImageView) findViewById(R.id.iv_bg2);
        bgImage3 = (ImageView) findViewById(R.id.iv_bg3);
        bgImage4 = (ImageView) findViewById(R.id.iv_bg4);
        bgButton1 = (Button) findViewById(R.id.btn_bg1);
        bgButton2 = (Button) findViewById(R.id.btn_bg2);
        bgButton3 = (Button) findViewById(R.id.btn_bg3);
        bgButton4 = (Button) findViewById(R.id.btn_bg4);
        optionButtons = new ArrayList<Button>();
        optionImages = new ArrayList<ImageView>();
        optionButtons.add(bgButton1);
        optionButtons.add(bgButton2);
        optionButtons.add(bgButton3);
        optionButtons.add(bgButton4);
        optionImages.add(bgImage1);
        optionImages.add(bgImage2);
        optionImages.add(bgImage3);
        optionImages.add(bgImage4);
        // The confirm id comes from com.cyvozo.gift.R, not this module's R.
        confirmButton = (Button) findViewById(com.cyvozo.gift.R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        // Both default to 0 until a value has been saved.
        currentIndex = PreferenceCache.getInstance().getInt("AUDIO_SOUND_CONSOLE_CURRENT_INDEX", 0);
        selectedIndex = PreferenceCache.getInstance().getInt("AUDIO_SOUND_CONSOLE_SELECTED_INDEX", 0);

        // Restores the highlight and the confirm state from the loaded values.
        setSelectedIndex(selectedIndex);
        updateConfirmButton(currentIndex, selectedIndex);
    }

    @Override
    public void onClick(View view) {
        // Confirm only saves and applies when a listener is set; without one the tap does nothing.
        if (view == confirmButton) {
            if (itemClickListener != null) {
                currentIndex = selectedIndex;
                PreferenceCache.getInstance().putInt("AUDIO_SOUND_CONSOLE_CURRENT_INDEX", currentIndex);
                PreferenceCache.getInstance().commitEdits();

                itemClickListener.onConfirm(currentIndex);
                ToastUtils.show("更换成功");
            }
        } else if (view == firstContainer) {
            // Each container selects its fixed index and compares it with the applied index to
            // refresh confirm.
            setSelectedIndex(0);
            updateConfirmButton(currentIndex, 0);
        } else if (view == secondContainer) {
            setSelectedIndex(1);
            updateConfirmButton(currentIndex, 1);
        } else if (view == thirdContainer) {
            setSelectedIndex(2);
            updateConfirmButton(currentIndex, 2);
        } else if (view == fourthContainer) {
            setSelectedIndex(3);
            updateConfirmButton(currentIndex, 3);
        } else if (view == containerLayout) {
            // Taps on the outer container go to the listener without changing any selection.
            itemClickListener.onContainerClick();
        }
    }

    /**
     * Every option is reset to the normal border and enabled, then the chosen one gets the
     * selected border and is disabled. The index must be 0 to 3 to exist in both lists. The
     * parameter shadows the static field, hence the class-qualified assignment.
     */
    public void setSelectedIndex(int selectedIndex) {
        for (int i = 0; i < optionButtons.size(); i++) {
            optionButtons.get(i).setEnabled(true);
            optionImages.get(i).setImageResource(R.drawable.audio_sound_console_border_normal);
        }
        optionImages.get(selectedIndex).setImageResource(R.drawable.audio_sound_console_border);
        optionButtons.get(selectedIndex).setEnabled(false);
        AudioSoundConsoleView.selectedIndex = selectedIndex;

        // The selection is saved on every tap, even without confirm, so a reopened panel
        // highlights it again.
        PreferenceCache.getInstance().putInt("AUDIO_SOUND_CONSOLE_SELECTED_INDEX", selectedIndex);
        PreferenceCache.getInstance().commitEdits();

    }

    /**
     * Equal indexes disable confirm with the normal style, different ones enable it with the
     * active style. For example, current 0 and tapping the second option gives (0, 1), which
     * enables confirm, and confirming then makes both 1, which disables it on the next check.
     */
    public void updateConfirmButton(int currentIndex, int selectedIndex) {
        if (currentIndex == selectedIndex) {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.audio_ok_normal_bg);
            confirmButton.setTextColor(getResources().getColor(R.color.audio_link_apply_divider));
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.inke_btn_1);
            confirmButton.setTextColor(getResources().getColor(R.color.audio_linklist_accept));
        }
    }


    /**
     * onConfirm receives the newly applied index from 0 to 3; onContainerClick fires for taps on
     * the outer container.
     */
    public interface SoundConsoleListener {
        /**
         * 确认回调
         */
        void onConfirm(int position);

        /**
         * 点击父容器回调
         */
        void onContainerClick();
    }

}
