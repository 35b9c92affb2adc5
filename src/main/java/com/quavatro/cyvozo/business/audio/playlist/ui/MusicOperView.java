/*
 * Runs an audio room panel with music and sound entries, a gift effect switch and a volume seek
 * bar. show and hide from AudiencePanel slide and fade the panel by its measured height. show
 * reads the gift preference and the current link volume and registers for EventBus events, while
 * hide unregisters and, when its animation ends, hides the entries and notifies the callback. Taps
 * become EventBus posts, and volume is kept as an integer from 0 to 100, written to ClubManager as
 * a fraction and posted as a PlaylistIndexEvent. The music icon spins while PlaylistManager
 * reports isReported and stops on hide or on an enabled PlaylistToggleEvent.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvozo.gift.spine.GiftSwitchChangeEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.business.audio.AudioLinkStore;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AnimEndCallback;
import com.quavatro.cyvozo.business.audio.audience.ui.view.AudiencePanel;
import com.quavatro.cyvozo.business.audio.club.AudioClubState;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.audio.playlist.event.PlaylistIndexEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.PlaylistNoopEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.PlaylistEmptyEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.PlaylistToggleEvent;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import de.greenrobot.event.EventBus;

public class MusicOperView extends CustomBaseViewLinear implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudiencePanel {

    private View musicView;
    private View soundView;
    private ImageView musicIcon;
    private SeekBar volumeSeekBar;
    private ImageView volumeIcon;
    private ImageView giftSwitchIcon;
    private TextView giftSwitchText;
    /**
     * Ranges from 0 to 100 because animateIn sets the seek bar max to 100; 0 selects the
     * closed-volume icon.
     */
    private int volume;
    /**
     * Stays null until the first show, so gift-switch taps before that are ignored.
     */
    private PreferenceHelper.SwitchSetting giftSwitchSetting = null;
    /**
     * Natural height of the panel, used as the slide distance for both animations.
     */
    private int height;

    public MusicOperView(Context context) {
        super(context);
    }

    public MusicOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_room_music;
    }

    @Override
    protected void initViews() {
        // Measuring with unspecified specs gives the content's natural height before layout, so
        // the slide distance is known up front.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        height = getMeasuredHeight();
        musicView = findViewById(R.id.ll_music);
        musicView.setOnClickListener(this);
        soundView = findViewById(R.id.ll_sound);
        soundView.setOnClickListener(this);
        findViewById(R.id.ll_gift_switch).setOnClickListener(this);
        giftSwitchIcon = (ImageView) findViewById(R.id.iv_gift_switch);
        giftSwitchText = (TextView) findViewById(R.id.tv_gift_switch);
        musicIcon = (ImageView) findViewById(R.id.iv_music);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        volumeIcon = (ImageView) findViewById(R.id.iv_volume);
    }


    @Override
    public void onClick(View view) {
        // Taps that ClickUtils judges too fast within a 1000 ms window are dropped.
        if (ClickUtils.isFastClick(1000L, view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_gift_switch:
                if (giftSwitchSetting == null) return;
                // The new state is the inverse of the stored one; it is saved before the event is
                // posted, so listeners read the updated setting.
                boolean on = !giftSwitchSetting.isOn();
                setGiftSwitchView(on);
                ToastUtils.show(on ? getContext().getResources().getString(R.string.audio_effect_toast_on) : getContext().getResources().getString(R.string.audio_effect_toast_off));
                EventBus.getDefault().post(new GiftSwitchChangeEvent());
                break;
            case R.id.ll_music:
                EventBus.getDefault().post(new PlaylistEmptyEvent());
                break;
            case R.id.ll_sound:
                EventBus.getDefault().post(new PlaylistNoopEvent());

                break;
            default:
                break;
        }
    }

    @Override
    public void setLiveModel(LiveModel liveModel) {

    }

    private void setGiftSwitchView(boolean on) {
        if (giftSwitchSetting == null) return;
        if (giftSwitchText == null) return;
        saveGiftSwitch(on);
        giftSwitchIcon.setImageResource(on ? R.drawable.icon_gift_switch_on : R.drawable.icon_gift_switch_off);
        // The icon reflects the current state, while the text takes the opposite string resource.
        giftSwitchText.setText(on ? getContext().getResources().getString(R.string.audio_effect_off) : getContext().getResources().getString(R.string.audio_effect_on));
    }

    private void updateVolumeView() {
        if (volumeIcon == null) return;
        if (volumeSeekBar == null) return;
        volumeIcon.setImageResource(volume == 0 ? R.drawable.icon_volume_close : R.drawable.icon_volume_open);
        // The old drawable's bounds are reapplied to the replacement so the bar keeps its drawn
        // size.
        Rect rect = volumeSeekBar.getProgressDrawable().getBounds();
        volumeSeekBar.setProgressDrawable(volume == 0 ? getContext().getResources().getDrawable(R.drawable.volume_seekbar) : getContext().getResources().getDrawable(R.drawable.volume_seekbar_open));
        volumeSeekBar.getProgressDrawable().setBounds(rect);
    }

    private void saveGiftSwitch(boolean on) {
        // Returns early when nothing changes, so the first show, which passes the stored value,
        // posts no LinkStatus update.
        if (on == giftSwitchSetting.isOn()) return;
        giftSwitchSetting.setOn(on);
        AudioLinkStore.INSTANCE.getLinkStatus().postValue(on);
    }

    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    /**
     * Built lazily once and then reused; the listener stops the spin when the animation starts,
     * and on end hides the entries and fires the callback.
     */
    private void animateOut() {
        if (hideAnimator == null) {
            hideAnimator = new AnimatorSet();
            // Slides from 0 down to height while fading from 1 to 0 over 200 ms.
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, height);
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
            hideAnimator.play(fadeAnimator).with(slideAnimator);
            hideAnimator.setDuration(200);
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    stopMusicRotation();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setMusicAndSoundView(false);
                    if (callback != null) callback.onAnimEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        hideAnimator.start();
    }

    /**
     * Has no listener, so the callback only fires for hide.
     */
    private void animateIn() {
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(this, "translationY", height, 0);
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            showAnimator.play(fadeAnimator).with(slideAnimator);
            showAnimator.setDuration(200);
        }
        showAnimator.start();

        startMusicRotation();
        // The music and sound entries are shown only when the club state reports isStateTwo.
        setMusicAndSoundView(AudioClubState.getInstance().isStateTwo());

        giftSwitchSetting = PreferenceHelper.getSwitch("sp_key_gift_switch", true);
        if (giftSwitchSetting != null) setGiftSwitchView(giftSwitchSetting.isOn());
        volumeSeekBar.setMax(100);
        // Truncating cast: a link volume of 0.555 becomes 55.5 and then 55.
        volume = (int) (ClubManager.getInstance().getLinkVolume() * 100f);
        volumeSeekBar.setProgress(volume);
        // Runs on every show, so 55 is written back as 0.55f and an event is posted even without
        // user input.
        applyVolume();
        // The guard keeps repeated shows from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void show() {
        animateIn();
    }

    @Override
    public void hide() {
        animateOut();
        // Unregisters as soon as the hide animation starts, while it is still running.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    private AnimEndCallback callback;

    @Override
    public void setCallBack(AnimEndCallback callback) {
        this.callback = callback;
    }

    /**
     * Delivered on the main thread only while registered between show and hide; an event with
     * enabled false does not restart the spin.
     */
    public void onEventMainThread(PlaylistToggleEvent event) {
        if (event == null) return;
        if (event.enabled) {
            stopMusicRotation();
        }
    }

    private ObjectAnimator rotateAnimator;

    private void startMusicRotation() {
        if (musicIcon == null) return;
        // Spins only when isReported: one turn per 5000 ms, repeating forever. Each call cancels
        // any earlier animator, creates a new one and replaces the reference.
        if (PlaylistManager.getInstance().isReported()) {
            stopMusicRotation();
            rotateAnimator = ObjectAnimator.ofFloat(musicIcon, "rotation", 0, 360);
            rotateAnimator.setDuration(5000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotateAnimator.start();
        }
    }

    /**
     * Resets the icon to 0 degrees; the old animator reference is kept and cancelled again on the
     * next call.
     */
    private void stopMusicRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            musicIcon.setRotation(0);
        }
    }

    private void setMusicAndSoundView(boolean isShow) {
        if (musicView != null)
            musicView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (soundView != null)
            soundView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags apply, so the programmatic setProgress in animateIn does not call
        // applyVolume a second time.
        if (!fromUser) return;
        volume = progress;
        applyVolume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applies the final value again when the drag ends, posting the same volume once more.
        applyVolume();
    }

    /**
     * Updates the icon first, then writes the fraction (40 becomes 0.4f) and posts the integer
     * value.
     */
    private void applyVolume() {
        updateVolumeView();
        ClubManager.getInstance().setLinkVolume(volume / 100f);
        EventBus.getDefault().post(new PlaylistIndexEvent(volume));
    }
}
