/*
 * Draws one seat. With no bound user it shows an empty seat labelled with its 1-based number. With
 * a user it shows the nickname with a VIP badge, the head image, mute-dependent backgrounds, an
 * optional punishment image, queued emojis, a speaking ripple and a head or last rank marker. The
 * bound AudioLinkInfo is kept by reference, and some setters write back into it. Clicks are
 * debounced, first post a RoomMsgDismissEvent, then go to the UnionLinkUserListener with the
 * seat's slot number.
 */
package com.quavatro.cyvozo.business.audio.union;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewKt;

import com.blankj.utilcode.util.StringUtils;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.view.ImageDynamicStaticView;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.club.view.CountFormatter;
import com.quavatro.cyvozo.business.audio.union.seat.UnionSeatCallback;
import com.quavatro.cyvozo.business.room.vip.RoomVipManager;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewFrameLayout;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.render.EmojiEntity;
import com.quavatro.cyvozo.room.msg.ui.event.RoomMsgDismissEvent;
import com.quavatro.cyvozo.view.EmojiShowView;

import de.greenrobot.event.EventBus;

public class UnionLinkUserView extends CustomBaseViewFrameLayout implements View.OnClickListener, UnionSeatCallback {

    /**
     * Only bindLinkInfo sets this. setLinkValueText needs it non-null, and setStatus(true) also
     * needs its user.
     */
    private AudioLinkInfo linkInfo;
    private UnionLinkUserListener clickListener;

    private View emptyView;
    private TextView emptyText;
    private TextView linkValueText;
    private UnionUserHeadView userHeadView;
    private View userInfoLayout;
    private ImageView heartImage;
    private EmojiShowView emojiView;
    private ImageDynamicStaticView punishView;

    /**
     * Zero-based. It is read from the view's attributes with a default of 1 and shown to users as
     * seatIndex + 1.
     */
    private int seatIndex;  //座位index

    /**
     * Holds the cached VIP badge; null means none is shown. emptyText's tag holds the level the
     * badge was made for.
     */
    private Drawable levelDrawable;
    private int drawableSize;

    public void setiClickLinkUserView(UnionLinkUserListener clickListener) {
        this.clickListener = clickListener;
    }

    public UnionLinkUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnionLinkUserView);

        // Example: an attribute value of 0 labels the seat 1号麦 and reports slot 1 on clicks.
        // Without the attribute, the default 1 gives 2号麦 and slot 2.
        seatIndex = a.getInt(0, 1);

        a.recycle();
    }

    public UnionLinkUserView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        drawableSize = DensityUtil.dp2px(getContext(), 14.0F);
        emptyView = findViewById(R.id.emptyView);
        emptyView.setOnClickListener(this);

        emptyText = (TextView) findViewById(R.id.user_layout_empty_text);
        emptyText.setText((seatIndex + 1) + "号麦");
        emptyText.setTextColor(getContext().getResources().getColor(R.color.inke_color_84));
        // Clears any badge and sets emptyText's tag to 0, so the first bind with a VIP level
        // builds a fresh drawable.
        resetLevelDrawable();

        userHeadView = (UnionUserHeadView) findViewById(R.id.unionUserHeadView);
        userHeadView.setOnClickListener(this);
        userHeadView.setPosition(seatIndex);

        userInfoLayout = findViewById(R.id.userinfoLayout);
        userInfoLayout.setClickable(true);
        userInfoLayout.setOnClickListener(this);
        heartImage = (ImageView) findViewById(R.id.heartImg);

        linkValueText = (TextView) findViewById(R.id.unionLinkValueText);

        emojiView = (EmojiShowView) findViewById(R.id.emoji_render);
        emojiView.setOnClickListener(this);
        emojiView.setVisibility(GONE);

        punishView = findViewById(R.id.punish_view);
    }

    /**
     * Stores the value in the bound info and shows it through CountFormatter with a trailing
     * space, so linkInfo must already be bound. The typeface is fetched from the cache by asset
     * name on every call.
     */
    @Override
    public void setLinkValueText(int linkValue) {
        linkInfo.love_value = linkValue;
        Typeface tfb = TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "Komet_Pro_Heavy_Italic.otf");
        linkValueText.setTypeface(tfb);
        linkValueText.setText(CountFormatter.formatCount(linkInfo.love_value) + " ");
    }

    @Override
    public AudioLinkInfo getLinkInfo() {
        return linkInfo;
    }

    //设置头名、尾名标识
    @Override
    public void onSeatClicked(int value) {
        // Takes the codes as updateSeats sends them: 1 shows the first-place flower, 2 the
        // last-place one, and 0 clears and hides it. Any other value leaves the marker as it was.
        switch (value) {
            case 1://头名
                userHeadView.flowerView.setImageResource(R.drawable.ic_love_value_first);
                userHeadView.flowerView.setVisibility(View.VISIBLE);
                break;
            case 2://尾名
                userHeadView.flowerView.setImageResource(R.drawable.ic_love_value_last);
                userHeadView.flowerView.setVisibility(View.VISIBLE);
                break;
            case 0:
                userHeadView.flowerView.setImageResource(0);
                userHeadView.flowerView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    //说话状态
    @Override
    public void setStatus(boolean isSpeaking) {
        // The speaking ripple uses the bound user's gender, so true must only be sent to a seat
        // with a user. False also works on an empty seat, which reset relies on.
        if (isSpeaking) {
            userHeadView.showRipple(linkInfo.u.gender);
        } else {
            userHeadView.setRipplePending();
        }
    }

    //禁麦状态
    @Override
    public void setSeatMode(int state) {
        // State 1 means muted. The state is also written into linkInfo.mute, the same object the
        // container holds, so its later speaking checks see the new value. Gender 1 picks the male
        // backgrounds and any other value the female ones.
        if (linkInfo != null && linkInfo.u != null) {
            userHeadView.setMuteState(state == 1, linkInfo.u.gender);
            linkInfo.mute = state;

            if (linkInfo.u.gender == 1) {
                userInfoLayout.setBackgroundResource(linkInfo.mute == 1 ? R.drawable.union_mic_love_value_bg_male : R.drawable.union_mic_love_value_bg_male_mic);
            } else {
                userInfoLayout.setBackgroundResource(linkInfo.mute == 1 ? R.drawable.union_mic_love_value_bg_female : R.drawable.union_mic_love_value_bg_female_mic);
            }
        }
    }

    //联麦用户详情
    @Override
    public void bindLinkInfo(AudioLinkInfo info) {
        // A null info, or one without a user, shows the empty seat. Otherwise the label is reused
        // for the nickname, cut to one line within 70dp.
        linkInfo = info;
        if (linkInfo == null || linkInfo.u == null) {
            this.showEmptyState();
        } else {
            emptyView.setVisibility(GONE);
            userInfoLayout.setVisibility(VISIBLE);
            emptyText.setText(UserViewUtils.ellipsizeText(info.u.nick, emptyText.getPaint(), 1, DensityUtil.dp2px(getContext(), 70.0F)));
            emptyText.setTextColor(getContext().getResources().getColor(R.color.white));
            int level = linkInfo.u.vipLevel;
            // The badge is rebuilt only when none is cached or the tag holds a different level.
            // For example, tag 3 with level 5 rebuilds, while tag 5 with level 5 keeps the cached
            // drawable. Level 0 or less clears it.
            if (level > 0) {
                Object tag = emptyText.getTag();
                if (levelDrawable == null || (tag != null && (int) tag != level)) {
                    emptyText.setTag(level);
                    Integer res = RoomVipManager.INSTANCE.mapLevelToShortRes(level);
                    if (res != null && res > 0) {
                        levelDrawable = ContextCompat.getDrawable(GlobalContext.getAppContext(), res);
                        updateLevelDrawable();
                    }
                }
            } else {
                resetLevelDrawable();
            }

            userHeadView.setHeadImage(info.u.getPortrait(), info.u.head_frame_url, info.u.head_frame_dy_url, info.u.head_frame_dy_diy_url);
            // Mute 1 selects the muted head state and the muted background. The heart colour
            // follows gender 1 against any other value.
            userHeadView.setMuteState(info.mute == 1, info.u.gender);
            if (info.u.gender == 1) {
                heartImage.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
                userInfoLayout.setBackgroundResource(info.mute == 1 ? R.drawable.union_mic_love_value_bg_male : R.drawable.union_mic_love_value_bg_male_mic);
            } else {
                heartImage.setBackgroundResource(R.drawable.make_friend_link_heart_red);
                userInfoLayout.setBackgroundResource(info.mute == 1 ? R.drawable.union_mic_love_value_bg_female : R.drawable.union_mic_love_value_bg_female_mic);
            }

            // The punishment image shows only with a positive punish_type and a non-empty URL, and
            // punish_type 2 sets the second argument to true. Otherwise any running animation is
            // stopped before the image is hidden.
            if (info.punish_type > 0 && !StringUtils.isEmpty(info.punish_url)) {
                punishView.setImageSource(info.punish_url, info.punish_type == 2);
                ViewKt.setVisible(punishView, true);
            } else {
                punishView.stopDynamicAnimation();
                ViewKt.setVisible(punishView, false);
            }
        }
    }

    //麦位信息
    @Override
    public void setSeatPosition(int type) {
        if (userHeadView != null) {
            userHeadView.setPositionImage(type);
        }
    }

    /**
     * userInfoLayout becomes INVISIBLE rather than GONE, so it keeps its space, and onClick
     * ignores it while it is not visible. The emoji view's loading is hidden and the badge tag is
     * reset to 0.
     */
    private void showEmptyState() {
        userHeadView.reset();
        emptyText.setVisibility(VISIBLE);
        emptyText.setText((seatIndex + 1) + "号麦");
        emptyText.setTextColor(getContext().getResources().getColor(R.color.inke_color_84));
        emptyView.setVisibility(VISIBLE);
        userInfoLayout.setVisibility(INVISIBLE);
        emojiView.setVisibility(GONE);
        emojiView.hideLoading();
        resetLevelDrawable();
        ViewKt.setVisible(punishView, false);
    }

    @Override
    public void onClick(View v) {
        // Clicks within 1000 ms of the previous one are ignored. clickListener must have been set
        // through setiClickLinkUserView before any click.
        if (ClickUtils.isFastDoubleClick(1000L, v)) return;
        EventBus.getDefault().post(new RoomMsgDismissEvent());
        switch (v.getId()) {
            case R.id.emptyView://空麦位
                clickListener.onSeatClick(slotFromIndex(seatIndex));
                break;

            // The head and emoji area trigger the empty-seat action when no user is bound and the
            // user action otherwise, both with the 1-based slot.
            case R.id.emoji_render:
            case R.id.unionUserHeadView:
                if (linkInfo == null || linkInfo.u == null) {
                    clickListener.onSeatClick(slotFromIndex(seatIndex));
                } else {
                    clickListener.onUserLongClick(linkInfo, slotFromIndex(seatIndex));
                }
                break;
            case R.id.userinfoLayout:
                if (userInfoLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                clickListener.onUserClick(linkInfo);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inke_union_user_layout;
    }

    @Override
    public void showEmoji(EmojiEntity emojiEntity) {
        if (!isEmojiForThisUser(emojiEntity)) {
            return;
        }

        emojiView.enqueue(emojiEntity);
    }


    /**
     * True only when the emoji view exists and the emoji targets a positive uid equal to the bound
     * user's id.
     */
    private boolean isEmojiForThisUser(EmojiEntity emojiEntity) {
        if (emojiView == null || emojiEntity == null || emojiEntity.to_uid <= 0 || linkInfo == null ||
                linkInfo.u == null || emojiEntity.to_uid != linkInfo.u.id) {
            return false;
        }
        return true;
    }

    public interface UnionLinkUserListener {
        void onSeatClick(int slot);

        void onUserLongClick(AudioLinkInfo linkInfo, int slot);

        void onUserClick(AudioLinkInfo linkInfo);
    }

    /**
     * setCompoundDrawables uses the drawable's existing bounds, so the square bounds are set
     * first. The badge goes to the left of the label.
     */
    private void updateLevelDrawable() {
        if (emptyText != null && levelDrawable != null) {
            levelDrawable.setBounds(0, 0, drawableSize, drawableSize);
            emptyText.setCompoundDrawables(levelDrawable, null, null, null);
        }
    }

    private void resetLevelDrawable() {
        levelDrawable = null;
        if (emptyText != null) {
            emptyText.setCompoundDrawables(null, null, null, null);
            emptyText.setTag(0);
        }
    }

    /**
     * Inverse of the container's slotToIndex: seatIndex 0 gives slot 1.
     */
    public int slotFromIndex(int index) {
        return index + 1;
    }
}
