/*
 * Bottom operation bar of an audio room, inflated from a layout whose child views initViews looks
 * up. Several show/hide helpers assume initViews has run, because they do not null-check. One
 * click listener from the owner is shared by the chat, like, emoji, music and PK buttons, while
 * the private chat view handles its own clicks. While attached, the bar listens on the default
 * EventBus for gift playback, PK rank and mute events, and updates chat clickability and the PK
 * button. The music icon starts muted or unmuted according to the club's current music volume.
 */
package com.quavatro.cyvozo.business.audio.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvozo.gift.fullscreen.state.GiftPlayState;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.club.event.ClubMuteEvent;
import com.quavatro.cyvozo.business.audio.club.view.AudioUserLinkNewBtn;
import com.quavatro.cyvozo.business.room.pk.RoomPkManager;
import com.quavatro.cyvozo.business.room.pk.holder.PkRankInfoHolder;
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkRankModel;
import com.quavatro.cyvozo.business.room.pk.ui.view.AudioRoomPkBtn;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

import de.greenrobot.event.EventBus;

public class AudioRoomBaseOperView extends CustomBaseViewLinear {

    private static final String TAG = AudioRoomBaseOperView.class.getSimpleName();

    // 评论按钮
    protected TextView chatText;

    // 点赞按钮
    protected ImageView likeImage;
    // 私聊按钮
    protected AudioRoomPrivateChatImgView privateChatImg;
    // 连麦按钮
    private AudioUserLinkNewBtn userLinkBtn;

    public ImageView emojiImage;

    public ImageView musicImage;

    protected LiveModel liveModel = null;

    public AudioRoomPkBtn pkBtn;

    public AudioRoomBaseOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_room_oper;
    }

    @Override
    protected void initViews() {
        chatText = (TextView) findViewById(R.id.tv_chat);

        likeImage = (ImageView) findViewById(R.id.img_like);

        privateChatImg = (AudioRoomPrivateChatImgView) findViewById(R.id.imgChatView);
        // The private chat view passes this tag as the enter id of the contacts dialog it opens.
        privateChatImg.setFrom("live");

        userLinkBtn = (AudioUserLinkNewBtn) findViewById(R.id.audio_room_user_link_btn);

        emojiImage = (ImageView) findViewById(R.id.img_emoji_enter);
        // The emoji and PK entries start hidden until an owner shows them.
        hideEmojiImage();

        musicImage = findViewById(R.id.img_audio_music);
        onInitMusic();

        pkBtn = (AudioRoomPkBtn)findViewById(R.id.audio_room_pk_btn);
        hidePkBtn();

        // The volume is scaled to a whole percentage and truncated. A volume of 0.004 gives 0 and
        // shows the mute icon, while 0.5 gives 50 and the normal icon.
        int currentAudioMusicProgress = (int)(ClubManager.getInstance().getMusicVolume() * 100);
        setAudioMute(currentAudioMusicProgress == 0);
    }

    public void onInitChat() {}

    public void onInitLike() {}

    public void onInitUserLink() {}

    public void onInitMusic(){}

    public void setData(LiveModel model) {
        this.liveModel = model;
    }

    /**
     * A null listener is ignored, so existing listeners cannot be cleared this way. The user-link
     * button and the private chat view are not wired here.
     */
    public void setOnOperBtnClickListener(OnClickListener onClickListener) {
        if (onClickListener == null) {
            return;
        }
        if (chatText != null) {
            chatText.setOnClickListener(onClickListener);
        }
        if (likeImage != null) {
            likeImage.setOnClickListener(onClickListener);
        }
        if (emojiImage != null) {
            emojiImage.setOnClickListener(onClickListener);
        }

        if (musicImage != null) {
            musicImage.setOnClickListener(onClickListener);
        }

        if (pkBtn != null) {
            pkBtn.setPkOnClickListener(onClickListener);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // greenrobot EventBus throws when an object registers twice, so this check keeps
        // re-attachment from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    public void onEventMainThread(GiftPlayState state) {
        if (chatText == null) {
            return;
        }
        if (!state.playing) {
            chatText.setClickable(false);
        } else {
            chatText.setClickable(true);
        }
    }

    /**
     * Rank updates are dropped while the PK dialog is open, so the button changes only when the
     * dialog is closed. A dropped update is not replayed.
     */
    public void onEventMainThread(PkRankInfoHolder holder) {
        if (RoomPkManager.getInstance().isDialogShowing()) {
            return;
        }
        showPkRank(holder.rankModel);
    }

    /**
     * The user's permission in the room has come or changed: the PK entry asks again whether it shows.
     */
    public void onEventMainThread(ClubMuteEvent event) {
        resetPkBtn();
    }

    public void showPkRank(RoomPkRankModel rankModel) {
        if (pkBtn != null) {
            pkBtn.onRankModelUpdated(rankModel);
        }
    }

    /**
     * The like, emoji, music and user-link helpers dereference their views directly, so they throw
     * if called before initViews.
     */
    public void showLikeImage() {
        likeImage.setVisibility(View.VISIBLE);
    }

    public AudioUserLinkNewBtn getAudioUserLinkBtn() {
        return userLinkBtn;
    }

    public void showEmojiImage() {
        emojiImage.setVisibility(View.VISIBLE);
    }

    public void hideEmojiImage() {
        emojiImage.setVisibility(View.GONE);
    }

    public void showMusicImage(){
      musicImage.setVisibility(View.VISIBLE);
    }

    public void showSeatControls() {
        userLinkBtn.setVisibility(View.VISIBLE);
    }

    public void hideLinkControls() {
        musicImage.setVisibility(View.GONE);
    }

    /**
     * Returns false when the private chat view is absent; otherwise it reports whether that view's
     * last opened dialog is on screen.
     */
    public boolean isPrivateChatShowing() {
        if (privateChatImg != null) {
            return privateChatImg.isDialogShowing();
        }
        return false;
    }

    public void resetPkBtn() {
        if (pkBtn != null) {
            pkBtn.register();
        }
    }

    public void hidePkBtn(){
        if (pkBtn != null) {
            pkBtn.setVisibility(View.GONE);
        }
    }

    public AudioRoomPkBtn getAudio_room_pk_btn() {
        return pkBtn;
    }

    /**
     * Only swaps the music icon; no volume is changed here.
     */
    public void setAudioMute(boolean mute) {
        if(musicImage != null){
            musicImage.setImageResource(mute ? R.drawable.icon_music_mute : R.drawable.icon_music_enter);
        }
    }
}
