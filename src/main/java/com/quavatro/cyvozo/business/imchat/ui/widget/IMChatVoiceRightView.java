/*
 * Shows the right-side voice message bubble in chat. setMessageInfo first syncs the play animation
 * with the shared TouchToHearPlayer, then either marks the message as deleted or resolves its
 * audio URL and shows its duration. Taps toggle playback unless the message is deleted, and
 * detaching from the window cancels pending audio downloads.
 */
package com.quavatro.cyvozo.business.imchat.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.business.imchat.entity.MessageInfo;
import com.quavatro.cyvozo.business.imchat.entity.body.AudioMessageBody;
import com.quavatro.cyvozo.business.imchat.manager.AudioDownloadManager;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.util.TouchToHearPlayer;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.common.widget.TouchToHearView;

public class IMChatVoiceRightView extends TouchToHearView {

    private TextView timeText;

    /**
     * Loaded once by getForbiddenDrawable, which also sets drawablePadding; the padding stays 0
     * until that first call.
     */
    private Drawable forbiddenDrawable;

    private int drawablePadding;

    private String audioPath = "";


    public IMChatVoiceRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMChatVoiceRightView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return com.quavatro.cyvozo.R.layout.imchat_layout_touch_hear;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The base setup runs before the time label lookup and the tint. The view registers itself
        // as its own click listener, so taps reach onClick below.
        this.timeText = (TextView) findViewById(R.id.tv_time);
        setOnClickListener(this);
        DrawableCompat.setTint(voiceAnimation,
                getResources().getColor(com.quavatro.cyvozo.R.color.inke_color_74));
    }

    @Override
    protected void setLength(int len) {
        super.setLength(len);
        // FIT_END keeps the voice image aligned to the end of its bounds once the base class has
        // applied the length.
        this.voiceImage.setScaleType(ImageView.ScaleType.FIT_END);
    }

    @Override
    public void setMessageInfo(MessageInfo info) {
        this.message = info;
        if (this.message == null) {
            return;
        }
        // A missing body or content counts as not playing.
        if (info.messageBody != null && ((AudioMessageBody) info.messageBody).content != null
                && TouchToHearPlayer.getInstance().isCurrentSource(((AudioMessageBody) info.messageBody).content.url)) {
            // The player's current source is compared with the content URL as stored in the body,
            // before resolveAudioUrl is applied.
            playing = true;
            voiceAnimation.start();
        } else {
            //停止播放动画且选中第一帧
            voiceAnimation.stop();
            playing = false;
            voiceAnimation.selectDrawable(0);
        }

        // flag 2: the message has been deleted
        if (this.message.extraFlag == 2) {
            // A deleted message gets the forbidden icon, 12sp text and a fixed string, and returns
            // before audioUrl and the length are set. getForbiddenDrawable runs as an argument
            // before drawablePadding is read on the next line, so the padding is already loaded.
            this.timeText.setTextColor(getResources().getColor(com.quavatro.cyvozo.R.color.inke_color_89));
            this.timeText.setCompoundDrawables(getForbiddenDrawable(), null, null, null);
            this.timeText.setCompoundDrawablePadding(drawablePadding);
            this.timeText.setTextSize(12.0F);
            this.timeText.setText(com.quavatro.cyvozo.R.string.msg_delete_str);

            return;
        }
        if (this.message.messageBody == null) return;
        AudioMessageBody body = (AudioMessageBody) this.message.messageBody;
        if (body.content == null) return;
        this.audioUrl = body.content.url;
        // a local recording path is played as is, anything else goes through the host
        if (this.audioUrl == null || !audioUrl.contains(StorageDirs.getAudioDir())) {
            // A null URL also reaches this call, and resolveAudioUrl returns it unchanged.
            this.audioUrl = resolveAudioUrl(body.content.url);
        }
        setLength(body.content.duration);
        int len = body.content.duration;
        // Resets the color, icon, padding and size that the deleted branch may have set, since the
        // same view can be reused for another message.
        this.timeText.setTextColor(getResources().getColor(com.quavatro.cyvozo.R.color.inke_color_100));
        this.timeText.setCompoundDrawables(null, null, null, null);
        this.timeText.setCompoundDrawablePadding(0);
        this.timeText.setTextSize(16.0F);
        // A duration of 12 shows as 12".
        this.timeText.setText(new StringBuffer(len + "\""));
    }

    private Drawable getForbiddenDrawable() {
        if (forbiddenDrawable != null) {
            return forbiddenDrawable;
        }
        forbiddenDrawable = getResources().getDrawable(com.quavatro.cyvozo.R.drawable.icon_forbidden);
        // Bounds are set here because setCompoundDrawables draws a drawable using the bounds it
        // already has.
        forbiddenDrawable.setBounds(0, 0, forbiddenDrawable.getIntrinsicWidth(), forbiddenDrawable.getIntrinsicHeight());
        drawablePadding = getResources().getDimensionPixelSize(com.quavatro.cyvozo.R.dimen.dimens_dip_6);
        return forbiddenDrawable;
    }

    @Override
    public void onClick(View v) {
        // Taps on a deleted message never start playback.
        if (message != null && message.extraFlag == 2) {
            return;
        }
        togglePlayback();
    }

    public static String resolveAudioUrl(String url) {
        // Empty or null input and absolute http or https URLs come back unchanged. A relative path
        // such as "a/b.aac" becomes the resolved host followed by "a/b.aac".
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String host = UrlHostResolver.INSTANCE.resolveUrl("Vocik_HOST/");
        return host + url;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Downloads are cancelled before super runs its own detach handling.
        AudioDownloadManager.getInstance().cancelDownloads();
        super.onDetachedFromWindow();
    }

}
