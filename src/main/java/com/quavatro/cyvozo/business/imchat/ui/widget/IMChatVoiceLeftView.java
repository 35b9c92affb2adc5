package com.quavatro.cyvozo.business.imchat.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.entity.MessageInfo;
import com.quavatro.cyvozo.business.imchat.entity.body.AudioMessageBody;
import com.quavatro.cyvozo.business.imchat.manager.AudioDownloadManager;
import com.quavatro.cyvozo.common.util.TouchToHearPlayer;
import com.quavatro.cyvozo.common.widget.TouchToHearView;

/**
 * Voice bubble with an unread dot. Its waveform is aligned to the start, and taps also reach the
 * inner click view.
 */
public class IMChatVoiceLeftView extends TouchToHearView {

    //红点文本
    private View secondsText;

    private TextView timeText;

    private Drawable forbiddenDrawable;

    private int drawablePadding;

    private View clickView;

    private String audioUrl2 = "";

    public IMChatVoiceLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMChatVoiceLeftView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.imchat_layout_touch_hear_left;
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.secondsText = findViewById(R.id.tv_second);
        this.timeText = (TextView) findViewById(com.wellara.chorus.R.id.tv_time);
        clickView = findViewById(R.id.imchat_left_click);
        setOnClickListener(this);
    }

    @Override
    protected void setLength(int len) {
        super.setLength(len);
        // FIT_START pins the voice image to the leading edge of the bubble.
        this.voiceImage.setScaleType(ImageView.ScaleType.FIT_START);
    }

    @Override
    public void setMessageInfo(MessageInfo info) {
        this.message = info;
        if (this.message == null) {
            return;
        }
        // Views are rebound with new messages, so playing and the animation frame are reset from
        // the player on every bind. A missing body or content counts as not playing.
        this.playing = info.messageBody != null && ((AudioMessageBody) info.messageBody).content != null
                && TouchToHearPlayer.getInstance().isCurrentSource(((AudioMessageBody) info.messageBody).content.url);
        if (playing) {
            if (!voiceAnimation.isRunning()) {
                //如果播放中，更新音频控件前播放动画
                voiceAnimation.start();
            }
        } else {
            //停止播放动画且选中第一帧
            voiceAnimation.stop();
            voiceAnimation.selectDrawable(0);
        }

        // flag 2: the message has been deleted
        if (this.message.extraFlag == 2) {
            this.timeText.setTextColor(getResources().getColor(R.color.inke_color_89));
            // getForbiddenDrawable() fills drawablePadding, so it has to be called before the
            // padding is read on the next line.
            this.timeText.setCompoundDrawables(getForbiddenDrawable(), null, null, null);
            this.timeText.setCompoundDrawablePadding(drawablePadding);
            this.timeText.setTextSize(12.0F);
            this.timeText.setText(R.string.msg_delete_str);
            this.secondsText.setVisibility(GONE);
            return;
        }
        if (this.message.messageBody == null) return;
        AudioMessageBody body = (AudioMessageBody) this.message.messageBody;
        if (body.content == null) return;
        setLength(body.content.duration);
        int len = body.content.duration;
        this.timeText.setTextColor(getResources().getColor(R.color.inke_color_100));
        this.timeText.setCompoundDrawables(null, null, null, null);
        this.timeText.setCompoundDrawablePadding(0);
        this.timeText.setTextSize(16.0F);
        // The duration is shown in seconds with a trailing quote, for example 12 gives 12".
        this.timeText.setText(new StringBuffer(len + "\""));
        // The red dot shows only while read == 0.
        this.secondsText.setVisibility(body.read == 0 ? VISIBLE : GONE);
        this.audioUrl2 = IMChatVoiceRightView.resolveAudioUrl(body.content.url);
        this.audioUrl = IMChatVoiceRightView.resolveAudioUrl(body.content.url);
    }

    /**
     * The drawable is loaded once and reused. Bounds are set because setCompoundDrawables draws
     * nothing without them.
     */
    private Drawable getForbiddenDrawable() {
        if (forbiddenDrawable != null) {
            return forbiddenDrawable;
        }
        forbiddenDrawable = getResources().getDrawable(R.drawable.icon_forbidden);
        forbiddenDrawable.setBounds(0, 0, forbiddenDrawable.getIntrinsicWidth(), forbiddenDrawable.getIntrinsicHeight());
        drawablePadding = getResources().getDimensionPixelSize(R.dimen.dimens_dip_6);
        return forbiddenDrawable;
    }

    @Override
    public void onClick(View v) {
        if (message != null && message.extraFlag == 2) {
            return;
        }
        // This path needs a bound message, because the body is cast and marked read below.
        togglePlayback();
        secondsText.setVisibility(GONE);
        ((AudioMessageBody) message.messageBody).read = 1;
        // The tap is forwarded so the inner click view's own listener also runs.
        clickView.callOnClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending audio downloads are cancelled through the shared manager before the view
        // detaches.
        AudioDownloadManager.getInstance().cancelDownloads();
        super.onDetachedFromWindow();
    }


}
