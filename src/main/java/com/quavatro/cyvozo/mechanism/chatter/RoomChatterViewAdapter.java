/*
 * Feeds a RecyclerView with live-room public chat messages, choosing one view holder for each
 * PublicMessage type and optionally wrapping the list with a header row and a footer row.
 * getItemCount and getItemViewType count those extra rows, createItemHolder maps each type code to
 * a holder and an inflated layout, and bindHolder turns the adapter position back into a data
 * index before calling the holder's bind. Most text holders build their styled line through
 * bindText or RoomChatterSpanUtil. Holders that have tappable parts report them through one
 * MessageActionListener with an integer action code. Invite rows rebuild their text on attach and
 * empty it on detach.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.os.TraceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galleza.common.ui.util.DensityUtils;
import com.galleza.common.ui.widget.SpanTouchTextView;
import com.cyvozo.gift.giftwall.slider.vehicle.manager.VehicleAnimResManager;
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleResModel;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.event.FavoriteEvent;
import com.quavatro.cyvozo.business.groupchat.GroupChatLauncher;
import com.quavatro.cyvozo.business.room.entity.FollowHintModel;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.vip.RoomVipManager;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.util.SpanUtil;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveWelcomeClick;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.tracker.Trackers;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 直播间聊天消息列表适配器
 */
public class RoomChatterViewAdapter extends BaseRecyclerAdapter {

    /**
     * Optional extra row at adapter position 0. When it is non-null, every data index shifts by
     * one (see toDataIndex), and the row is built by HeaderViewHolder under view type -1.
     */
    private View headerView;
    /**
     * Optional extra row at the last adapter position, with view type -2. Setting or removing it
     * changes both the item count and the type of the last position.
     */
    private View footerView;

    /**
     * Handed to the constructors of the private, enter-room, gift and emoji holders, and read only
     * when those holders are created.
     */
    private String source;


    /**
     * Receives taps that holders do not handle alone. The codes sent in this adapter are 1 from
     * the share-ticket button, 2 from the invite icon, 3 from the welcome button on enter-room
     * rows and 4 from a VIP upgrade reminder row. It may be null, and every sender checks for that
     * before calling.
     */
    private MessageActionListener messageActionListener;

    public RoomChatterViewAdapter(Context context) {
        super(context);
    }

    /**
     * Routes binding through bindHolder, so position translation, tracing and exception catching
     * apply to every row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseRecycleViewHolder) holder, position);
    }

    /**
     * Delegates to attachHolder, which also lets an invite row rebuild its clickable text when it
     * comes back on screen.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((BaseRecycleViewHolder<PublicMessage>) holder);
    }

    /**
     * Delegates to detachHolder, which lets an invite row empty its text when it leaves the
     * window.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((BaseRecycleViewHolder<PublicMessage>) holder);
    }


    /**
     * Refreshes everything, because the item count and the type of the last position both depend
     * on whether footerView is non-null.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    /**
     * Drops the footer before the base class clears the data, so an emptied list does not still
     * show a trailing footer row.
     */
    @Override
    public void clearItems() {
        removeFooterView();
        super.clearItems();
    }

    /**
     * Refreshes only when a footer was actually present, so repeated calls do not force needless
     * full rebinds.
     */
    public void removeFooterView() {
        if (footerView != null) {
            footerView = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the message by equality from the backing list and refreshes the whole list. With no
     * items it does nothing. The favourite hint row calls this when it is tapped.
     */
    public void removeMessage(PublicMessage msg) {
        if (!CollectionUtils.isEmpty(items)) {
            items.remove(msg);
            notifyDataSetChanged();
        }
    }


    /**
     * Turns an adapter position into an index in items. With a header, position 3 becomes 2.
     * Position 0 would give -1, so the raw position is returned instead; bindHolder never binds
     * that row because position 0 is the header. Without a header, the position is returned
     * unchanged.
     */
    private int toDataIndex(int position) {
        int index = position - (headerView == null ? 0 : 1);
        return index >= 0 ? index : position;
    }

    /**
     * The header check runs before the footer check. So with both views set and no data, position
     * 0 yields -1 and position 1 yields -2. For a data row, the message's own type field is the
     * view type. An empty list or a null message yields 0, which createItemHolder sends to the
     * system-message holder.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return -1;
        } else if (footerView != null && position == getItemCount() - 1) {
            return -2;
        }

        List<Object> list = getItems();
        if (CollectionUtils.isEmpty(list)) {
            return 0;
        }


        // Every data item is cast to PublicMessage, so the list must hold only PublicMessage
        // objects.
        PublicMessage message = (PublicMessage) getItem(toDataIndex(position));

        if (message == null) {
            return 0;

        }

        return message.type;
    }

    /**
     * Counts the data items plus one each for the header and the footer. For example, 10 messages
     * with both views set give 12, and the footer then sits at position 11.
     */
    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        if (headerView != null) {
            count++;
        }
        if (footerView != null) {
            count++;
        }

        return count;
    }

    /**
     * Maps each view type code to a holder and its layout. Several message kinds share
     * RoomMsgBaseViewHolder.LAYOUT_RES and differ only in how they bind. Type 3, type 0 and any
     * code not listed get a SystemMsgViewHolder. The trace section is closed in finally, so it
     * ends even though every case returns from inside the try.
     */
    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        TraceCompat.beginSection("RoomChatter.onCreateView");
        try {
            switch (viewType) {
                case 1:
                    return new PrivateMsgViewHolder(inflateView(parent, RoomMsgBaseViewHolder.LAYOUT_RES), source);
                case 68:
                    return new EnterRoomViewHolder(inflateView(parent, R.layout.cell_room_publicchat_enter_room), source);
                case 69:
                    return new RewardMsgViewHolder(inflateView(parent, RoomMsgBaseViewHolder.LAYOUT_RES));
                case 8:
                    return new GiftMsgViewHolder(inflateView(parent, RoomMsgBaseViewHolder.LAYOUT_RES), source);
                case 66:
                    return new EmojiMsgViewHolder(inflateView(parent, RoomMsgBaseViewHolder.LAYOUT_RES), source);

                case 52:
                    return new FollowHintViewHolder(inflateView(parent, R.layout.room_public_chat_msg_foot));

                case 70:
                    return new FavoriteMsgViewHolder(inflateView(parent, RoomMsgBaseViewHolder.LAYOUT_RES));
                case 67:
                    return new InviteViewHolder(inflateView(parent, R.layout.cell_room_publicchat_share_to_homepage));
                case 33:
                    return new ShareTicketViewHolder(inflateView(parent, R.layout.cell_room_publicchat_share_ticket));
                case 72:
                    return new WorthyGiftViewHolder(inflateView(parent, RoomMsgBaseViewHolder.LAYOUT_RES));
                case 74:
                    return new GroupChatViewHolder(inflateView(parent, R.layout.cell_room_publicchat_group_chat));
                case 76:
                    return new VipUpgradeReminderViewHolder(inflateView(parent, R.layout.cell_room_publicchat_vip_upgrade_reminder));
                // Header and footer holders wrap the stored views directly instead of inflating a
                // layout, so the view given to the adapter becomes the row itself.
                case -1:
                    return new HeaderViewHolder(headerView);
                case -2:
                    return new FooterViewHolder(footerView);
                case 3:
                default:
                    return new SystemMsgViewHolder(inflateView(parent, RoomMsgBaseViewHolder.LAYOUT_RES));
            }
        } finally {
            TraceCompat.endSection();
        }
    }


    /**
     * Inflates with attachToRoot false, as RecyclerView expects. The parent only supplies layout
     * params, and adding the view to the list is left to the RecyclerView.
     */
    private View inflateView(ViewGroup parent, int res) {
        return inflater.inflate(res, parent, false);
    }


    /**
     * Skips header and footer rows, then binds the message at the translated data index. Any
     * exception thrown by a holder's bind is printed and swallowed, so one malformed message
     * cannot crash the list. The trace section is closed in the outer finally on every path,
     * including the early return.
     */
    public void bindHolder(BaseRecycleViewHolder holder, int position) {
        TraceCompat.beginSection("RoomChatter.onBind");
        try {
            int tpl = getItemViewType(position);
            if (tpl == -1 || tpl == -2) {
                return;
            }
            try {
                if (holder != null && !CollectionUtils.isEmpty(getItems())) {
                    holder.bind(getItems().get(toDataIndex(position)), toDataIndex(position));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            TraceCompat.endSection();
        }
    }

    /**
     * Runs the base attach handling first, then lets an invite row rebuild its text from the
     * message it saved in bind.
     */
    public void attachHolder(BaseRecycleViewHolder<PublicMessage> holder) {

        super.onViewAttachedToWindow(holder);

        if (holder instanceof InviteViewHolder) {
            ((InviteViewHolder) holder).refreshInvite();
        }
    }

    /**
     * Mirrors attachHolder: an invite row empties its text here, and refreshInvite restores it on
     * the next attach.
     */
    public void detachHolder(BaseRecycleViewHolder<PublicMessage> holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof InviteViewHolder) {
            ((InviteViewHolder) holder).clearInvite();
        }
    }

    public void release() {

    }

    /**
     * Replaces any earlier listener. Passing null silences every action callback in the holders.
     */
    public void setMessageActionListener(MessageActionListener listener) {
        this.messageActionListener = listener;
    }

    /**
     * Chat line sent by a user. The content colour switches from the normal colour to a second
     * colour when the message is addressed to the current user. A toUserId of 0 never matches, so
     * messages without a recipient keep the normal colour.
     */
    class PrivateMsgViewHolder extends RoomMsgBaseViewHolder {
        public PrivateMsgViewHolder(View itemView, String source) {
            super(itemView, source);
        }

        @Override
        protected void initViews() {
            super.initViews();
            // Runs only when the layout supplies a SpanTouchTextView; with a plain TextView this
            // step is skipped.
            if (contentView instanceof SpanTouchTextView) {
                ((SpanTouchTextView) contentView).enableSpanTouch();
            }
        }

        @Override
        public void bind(PublicMessage data, int position) {
            // The base binding runs even for null data; the colour logic after it needs a message.
            super.bind(data, position);
            if (data == null) {
                return;
            }
            int color = getColor(R.color.inke_color_12);
            if (data.toUserId != 0 && data.toUserId == UserManager.getInstance().getUid()) {
                color = getColor(R.color.inke_color_103);
            }
            int nickColor = getNameColor(data.fromUser);
            bindText(contentView, data, nickColor, color, null);
        }
    }

    /**
     * Row announcing that a user entered the room. Besides the text, it owns two side image views
     * that are visible only with the VIP background. It may also append a welcome button whose tap
     * reaches the listener with action 3.
     */
    class EnterRoomViewHolder extends RoomMsgBaseViewHolder {

        private ImageView leftIconView;
        private ImageView rightIconView;

        public EnterRoomViewHolder(View itemView, String source) {
            super(itemView, source);
            leftIconView = (ImageView) itemView.findViewById(R.id.iv_vip_left_icon);
            rightIconView = (ImageView) itemView.findViewById(R.id.iv_vip_right_icon);
        }

        @Override
        protected void initViews() {
            super.initViews();
            if (contentView instanceof SpanTouchTextView) {
                ((SpanTouchTextView) contentView).enableSpanTouch();
            }
        }

        /**
         * model_type 1 with VIP level 5 or higher gives white text, a VIP badge, a level-specific
         * background and, when the welcome button shows, a level-specific welcome icon. model_type
         * 2 shows the badge and heart colour but no welcome button and no listener. Every path
         * sets one of the two backgrounds, so a recycled VIP row is reset for a plain user.
         */
        @Override
        public void bind(PublicMessage msg, int position) {
            super.bind(msg, position);
            if (msg == null || msg.fromUser == null) {
                return;
            }

            String nickName = UserViewUtils.getDisplayName(msg.fromUser.nick, msg.fromUser.id);

            // Heart colour overrides the default text colour unless it is missing or 0.
            int textColor = getColor(R.color.room_public_chat_msg_color_3);
            if (msg.heartColor != null && msg.heartColor.getColorInt() != 0) {
                textColor = msg.heartColor.getColorInt();
            }
            boolean welcomeEnabled = ClubManager.getInstance().isWelcomeEnabled();
            Drawable icon = null;
            Drawable extraIcon;
            // 欢迎进房按钮不对自己展示
            if (welcomeEnabled && msg.fromUser.id != UserManager.getInstance().getUid()) {
                extraIcon = ContextUtils.getAppResources().getDrawable(R.drawable.btn_welcome_enter);
            } else {
                extraIcon = null;
            }
            View.OnClickListener listener;
            // The listener is chosen from the club switch alone. Whether anything tappable appears
            // is decided by extraIcon above.
            if (ClubManager.getInstance().isWelcomeEnabled()) {
                listener = v -> onWelcomeClick(v);
            } else {
                listener = null;
            }
            int nickColor = getNameColor(msg.fromUser);

            boolean useVipBackground = false;
            // For model_type 1, only VIP level 5 and above changes the styling; lower levels are
            // built like any other type.
            if (msg.model_type == 1) {

                if (msg.fromUser != null && msg.fromUser.vipLevel >= 5) {
                    // mapLevelToBigRes may return null for a level without a badge, and then no
                    // leading icon is shown.
                    Integer resId = RoomVipManager.INSTANCE.mapLevelToBigRes(msg.fromUser.vipLevel);
                    if (resId != null) {
                        icon = ContextUtils.getAppResources().getDrawable(resId);
                    }
                    // 覆盖一下icon，vip等级图标后面展示欢迎进房图标
                    if (extraIcon != null) {
                        Drawable vipEnterIcon = getVipWelcomeIcon(msg.fromUser.vipLevel);
                        if (vipEnterIcon != null) {
                            extraIcon = vipEnterIcon;
                        }
                    }

                    useVipBackground = true;
                    // 0xffffffff is opaque white, used for both the name and the content on the
                    // VIP background.
                    nickColor = 0xffffffff;
                    textColor = 0xffffffff;
                }

            } else if (msg.model_type == 2) {
                if (msg.fromUser != null) {
                    Integer resId = RoomVipManager.INSTANCE.mapLevelToBigRes(msg.fromUser.vipLevel);
                    if (resId != null) {
                        icon = ContextUtils.getAppResources().getDrawable(resId);
                    }
                }
                if (msg.heartColor != null) {
                    textColor = msg.heartColor.getColorInt();
                }
                // Clears any click listener left on the recycled text view and drops the welcome
                // button, so model_type 2 rows offer nothing to tap.
                contentView.setOnClickListener(null);
                extraIcon = null;
                listener = null;
            }


            // Exactly one of the two setups runs on each bind. Either way, padding, margins,
            // background and the side icons are all reset.
            if (useVipBackground) {
                applyVipBackground(msg.fromUser.vipLevel);
            } else {
                applyDefaultBackground();
            }

            // Sets the base colour first; the spans built below colour the name and content on top
            // of it.
            contentView.setTextColor(textColor);
            // The display name, leading badge, two 5 dp spacings, trailing welcome icon with its
            // listener and the highlight data all go into buildHighlightText.
            CharSequence chatText = SpanUtil.buildHighlightText(nickName, nickColor, msg.content, textColor, icon, DensityUtils.dpToPx(5), DensityUtils.dpToPx(5), extraIcon, listener, msg.highLight);
            contentView.setText(chatText);

        }

        /**
         * Ignores rapid repeat taps. It then reports the holder's message field to the listener
         * with action 3 and sends a welcome-click track event carrying the current show id and
         * room id.
         */
        private void onWelcomeClick(View view) {
            if (ClickUtils.isFastClick(view)) {
                return;
            }
            if (messageActionListener != null) {
                messageActionListener.onMessageAction(message, 3);
            }
            TrackLiveWelcomeClick click = new TrackLiveWelcomeClick();
            click.show_id = ClubManager.getInstance().getShowId();
            click.live_id = ClubManager.getInstance().getRoomId();
            Trackers.getInstance().sendTrackData(click);
        }

        /**
         * Uses 7 dp horizontal and 3.5 dp vertical padding, 4 dp top and bottom margins, a 10 dp
         * left margin and a 15 dp right margin. The cast requires the text view's parent to be a
         * ConstraintLayout. Level 7 and above share one look, and level 6 has its own. Every other
         * level, which bind only passes here at level 5, uses the level-5 resources.
         */
        private void applyVipBackground(int vipLevel) {
            if (contentView != null) {
                contentView.setPadding(com.blankj.utilcode.util.SizeUtils.dp2px(7.0F), com.blankj.utilcode.util.SizeUtils.dp2px(3.5F), com.blankj.utilcode.util.SizeUtils.dp2px(7.0F), com.blankj.utilcode.util.SizeUtils.dp2px(3.5F));
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
                layoutParams.bottomMargin = com.blankj.utilcode.util.SizeUtils.dp2px(4.0F);
                layoutParams.topMargin = com.blankj.utilcode.util.SizeUtils.dp2px(4.0F);
                layoutParams.leftMargin = com.blankj.utilcode.util.SizeUtils.dp2px(10.0F);
                layoutParams.rightMargin = com.blankj.utilcode.util.SizeUtils.dp2px(15.0F);
                contentView.setLayoutParams(layoutParams);
            }
            leftIconView.setVisibility(View.VISIBLE);
            rightIconView.setVisibility(View.VISIBLE);
            if (vipLevel >= 7) {
                contentView.setBackgroundResource(R.drawable.shape_enter_room_bg_vip_7);
                leftIconView.setImageResource(R.drawable.ic_enter_room_left_vip_7);
                rightIconView.setImageResource(R.drawable.ic_enter_room_right_vip_7);
            } else if (vipLevel == 6) {
                contentView.setBackgroundResource(R.drawable.shape_enter_room_bg_vip_6);
                leftIconView.setImageResource(R.drawable.ic_enter_room_left_vip_6);
                rightIconView.setImageResource(R.drawable.ic_enter_room_right_vip_6);
            } else {
                contentView.setBackgroundResource(R.drawable.shape_enter_room_bg_vip_5);
                leftIconView.setImageResource(R.drawable.ic_enter_room_left_vip_5);
                rightIconView.setImageResource(R.drawable.ic_enter_room_right_vip_5);
            }
        }

        /**
         * Undoes every change made by applyVipBackground. This matters because one holder is
         * recycled between VIP entries and plain entries.
         */
        private void applyDefaultBackground() {
            if (contentView != null) {
                contentView.setPadding(com.blankj.utilcode.util.SizeUtils.dp2px(10.0F), com.blankj.utilcode.util.SizeUtils.dp2px(3.5F), com.blankj.utilcode.util.SizeUtils.dp2px(10.0F), com.blankj.utilcode.util.SizeUtils.dp2px(3.5F));
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
                layoutParams.bottomMargin = 0;
                layoutParams.topMargin = com.blankj.utilcode.util.SizeUtils.dp2px(5.0F);
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = com.blankj.utilcode.util.SizeUtils.dp2px(3.0F);
                contentView.setLayoutParams(layoutParams);
                contentView.setBackgroundResource(R.drawable.room_public_msg_tx_bg);
            }
            leftIconView.setVisibility(View.GONE);
            rightIconView.setVisibility(View.GONE);

        }

        /**
         * Returns the welcome icon for level 5, level 6, or level 7 and above. A level below 5
         * keeps resId at -1 and yields null, so the caller keeps the plain welcome icon.
         */
        private Drawable getVipWelcomeIcon(int vipLevel) {
            int resId = -1;
            if (vipLevel == 5) {
                resId = R.drawable.ic_welcome_vip_5;
            } else if (vipLevel == 6) {
                resId = R.drawable.ic_welcome_vip_6;
            } else if (vipLevel >= 7) {
                resId = R.drawable.ic_welcome_vip_7;
            }

            if (resId != -1) {
                return ContextUtils.getAppResources().getDrawable(resId);
            }
            return null;
        }

        /**
         * Returns false; these rows set their own background resources in applyVipBackground and
         * applyDefaultBackground.
         */
        @Override
        boolean isBubbleEnabled() {
            return false;
        }

    }

    /**
     * Gift line. When the gift's from_type is 3, the icon comes from the vehicle resource store;
     * otherwise it comes from the gift resource repository, both looked up by res_id. If the
     * lookup finds nothing, or the message has no gift, the line is shown without an icon.
     */
    class GiftMsgViewHolder extends RoomMsgBaseViewHolder {

        public GiftMsgViewHolder(View itemView, String source) {
            super(itemView, source);
        }

        @Override
        public void bind(PublicMessage msg, int position) {
            super.bind(msg, position);
            if (msg == null) {
                return;
            }
            int nickColor = getNameColor(msg.fromUser);
            if (msg.gift != null && msg.gift.from_type == 3) {
                VehicleResModel resModel = VehicleAnimResManager.INSTANCE.getVehicleRes(msg.gift.res_id);
                bindText(contentView, msg, nickColor, getColor(R.color.room_public_chat_msg_color_10), resModel == null ? null : resModel.getStoreIcon());
            } else {
                GiftResourceModel resource = msg.gift == null ? null : ResourceRepository.getInstance().getGiftResource(msg.gift.res_id);
                bindText(contentView, msg, nickColor, getColor(R.color.room_public_chat_msg_color_10), resource == null ? null : resource.pic);
            }
        }
    }

    /**
     * Passes the emoji string as the icon. A null emoji and an empty one both become a null icon,
     * so no icon is attempted.
     */
    class EmojiMsgViewHolder extends RoomMsgBaseViewHolder {

        public EmojiMsgViewHolder(View itemView, String source) {
            super(itemView, source);

        }

        @Override
        public void bind(PublicMessage msg, int position) {
            super.bind(msg, position);
            if (msg == null) {
                return;
            }
            if (TextUtils.isEmpty(msg.emoji)) {
                bindText(contentView, msg, getNameColor(msg.fromUser), getColor(R.color.inke_color_12), null);
            } else {
                bindText(contentView, msg, getNameColor(msg.fromUser), getColor(R.color.inke_color_12), msg.emoji);
            }

        }
    }

    /**
     * Static holder with no access to the listener; it only styles text. The first
     * nickName.length() characters take the name colour, and the last occurrence of the reward
     * name takes the highlight colour, over white text. For example, content "Amy won Star Badge"
     * with display name Amy and reward Star Badge colours 0 to 3 and 8 to 18.
     */
    static class RewardMsgViewHolder extends RoomMsgBaseViewHolder {

        public RewardMsgViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(PublicMessage msg, int position) {
            super.bind(msg, position);
            // Building the spans needs the sender and the reward; without them, binding stops
            // after the base step.
            if (msg == null || msg.fromUser == null || msg.reward == null) {
                return;
            }
            int nickColor = getNameColor(msg.fromUser);
            String nickName = UserViewUtils.getDisplayName(msg.fromUser.nick, msg.fromUser.id);


            int colorFF6793 = getColor(R.color.color_ffff6793);
            String name = msg.reward.name;

            String content = msg.content;

            SpannableString chatText = new SpannableString(content);

            //昵称
            int start = 0;
            int end = nickName.length();
            chatText.setSpan(new ForegroundColorSpan(nickColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            //奖励名称
            int nameStart = content.lastIndexOf(name);
            end = nameStart + name.length();
            chatText.setSpan(new ForegroundColorSpan(colorFF6793), nameStart, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            contentView.setTextColor(0xffffffff);

            contentView.setText(chatText);
        }

        @Override
        boolean isBubbleEnabled() {
            return false;
        }
    }

    /**
     * 收藏提示消息
     */
    class FavoriteMsgViewHolder extends RoomMsgBaseViewHolder {

        /**
         * The styling is applied once at creation: a 13 dp arrow drawn at the right with an 8 dp
         * gap, fixed padding, no font padding and the normal text colour.
         */
        public FavoriteMsgViewHolder(View itemView) {
            super(itemView);
            Drawable drawable = ContextCompat.getDrawable(ContextUtils.getContext(), R.drawable.favorite_arrow);
            if (drawable != null) {
                drawable.setBounds(0, 0, DimenUtil.dpToPx(13), DimenUtil.dpToPx(13));
                contentView.setCompoundDrawables(null, null, drawable, null);
                contentView.setCompoundDrawablePadding(DimenUtil.dpToPx(8));
            }
            contentView.setIncludeFontPadding(false);
            contentView.setPadding(DimenUtil.dpToPx(10), DimenUtil.dpToPx(8), DimenUtil.dpToPx(8), DimenUtil.dpToPx(8));
            contentView.setTextColor(ContextCompat.getColor(ContextUtils.getContext(), R.color.inke_color_12));
        }

        @Override
        public void bind(PublicMessage msg, int position) {
            // Binding stops after the base step when the content is empty, so no background, text
            // or click is set.
            super.bind(msg, position);
            if (msg == null || TextUtils.isEmpty(msg.content)) {
                return;
            }

            contentView.setBackgroundResource(R.drawable.bg_favorite_message);
            contentView.setText(msg.content);
            // The tap posts a FavoriteEvent, removes this message from the adapter, and asks
            // ClubManager to remove it at the position captured when this row was bound.
            contentView.setOnClickListener(v -> {
                EventBus.getDefault().post(new FavoriteEvent(true, FavoriteEvent.From.CHAT));
                removeMessage(msg);
                ClubManager.getInstance().removeMessage(position);
            });
        }
    }

    /**
     * Static holder that also only styles text. Each highlight is applied only when its text
     * occurs in the content, so missing pieces stay white. The name span starts at 0 whenever the
     * display name occurs anywhere. The show id uses its first occurrence and is skipped when
     * empty or "0". The gift name uses its last occurrence. The amount uses its first occurrence
     * and only when value is positive.
     */
    static class WorthyGiftViewHolder extends RoomMsgBaseViewHolder {

        public WorthyGiftViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            super.initViews();
            contentView.setOnClickListener(null);
            contentView.setClickable(false);
        }

        @Override
        public void bind(PublicMessage msg, int position) {
            super.bind(msg, position);
            if (msg == null || msg.fromUser == null || msg.worthyGift == null) {
                return;
            }

            int nickColor = getNameColor(msg.fromUser);
            String nickName = UserViewUtils.getDisplayName(msg.fromUser.nick, msg.fromUser.id);

            int colorFF6793 = getColor(R.color.color_ffff6793);
            String name = msg.worthyGift.name;
            // Built by string concatenation of value and unit with no separator. It must match the
            // content text exactly to be highlighted.
            String amount = msg.worthyGift.value + msg.worthyGift.unit;
            String id = msg.showId;

            String content = msg.content;

            SpannableString chatText = new SpannableString(content);

            //昵称
            int start;
            int end;
            if (content.contains(nickName)) {
                start = 0;
                end = nickName.length();
                chatText.setSpan(new ForegroundColorSpan(nickColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            //id
            if (!TextUtils.isEmpty(id) && !("0".equals(id)) && content.contains(id)) {
                start = content.indexOf(id);
                end = start + id.length();
                chatText.setSpan(new ForegroundColorSpan(colorFF6793), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            //礼物名称
            if (content.contains(name)) {
                start = content.lastIndexOf(name);
                end = start + name.length();
                chatText.setSpan(new ForegroundColorSpan(colorFF6793), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            //价值金额
            if (msg.worthyGift.value > 0 && content.contains(amount)) {
                start = content.indexOf(amount);
                end = start + amount.length();
                chatText.setSpan(new ForegroundColorSpan(colorFF6793), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            contentView.setTextColor(0xffffffff);

            contentView.setText(chatText);
        }

        @Override
        boolean isBubbleEnabled() {
            return false;
        }
    }

    /**
     * Hint row that either asks the user to follow, when followHintModel is set and the arrow is
     * shown, or shows a plain notice. The whole row is the click target, because the text view is
     * made non-clickable.
     */
    class FollowHintViewHolder extends RoomMsgBaseViewHolder {
        private ImageView arrowView;

        public FollowHintViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        protected void initViews() {
            super.initViews();
            arrowView = (ImageView) findView(R.id.txt_chat_content_arrow);
            contentView.setClickable(false);
            itemView.setOnClickListener(this);
            contentView.setText("");
            arrowView.setVisibility(View.GONE);
        }

        /**
         * Skips the base bind, so it stores message itself for onClick. Text falls back to a
         * string resource when the hint tip or the content is empty, so a non-null message never
         * leaves the row blank.
         */
        @Override
        public void bind(PublicMessage data, int position) {
            if (data != null) {
                message = data;
                if (data.followHintModel != null) {
                    FollowHintModel followHintModel = data.followHintModel;
                    if (TextUtils.isEmpty(followHintModel.tip)) {
                        contentView.setText(ContextUtils.getResources().getString(R.string.follow_hint_tips));
                    } else {
                        contentView.setText(followHintModel.tip);
                    }
                    arrowView.setVisibility(View.VISIBLE);
                } else {
                    arrowView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(data.content)) {
                        contentView.setText(data.content);
                    } else {
                        contentView.setText(ContextUtils.getResources().getString(R.string.room_be_sendmanager));
                    }
                }
            }
        }

        /**
         * Posts a PublicMessageFlagged event with the message and true to EventBus. When the row
         * is a follow hint, it also starts the follow flow with the source code "3".
         */
        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new PublicMessageFlagged(message, true));

            if (message.followHintModel != null) {
                UserInfoCtrl.followClick("3", getContext());
            }
        }
    }

    /**
     * Also the fallback holder for type 0 and for any type code not listed in createItemHolder.
     */
    public class SystemMsgViewHolder extends RoomMsgBaseViewHolder {
        public SystemMsgViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            super.initViews();

        }

        /**
         * The colour comes from heartColor and falls back to the default when it is missing or 0.
         * The name and separator are empty, so only the content, with its highlights and action,
         * is drawn.
         */
        @Override
        public void bind(PublicMessage data, int position) {
            super.bind(data, position);
            if (data == null) {
                return;
            }
            String content = data.content;
            int default_color = getColor(R.color.room_public_chat_msg_color_3);
            int color = data.heartColor == null ? default_color : data.heartColor.getColorInt();
            if (color == 0) {
                color = default_color;
            }
            RoomChatterSpanUtil.INSTANCE.applySpans(contentView, "", color, "", content, color, null, data.highLight, data.action);
        }

        @Override
        boolean isBubbleEnabled() {
            return false;
        }

        /**
         * Returning true consumes the long press, so no further long-click handling runs for
         * system rows.
         */
        @Override
        public boolean onLongClick(View v) {
            return true;
        }

        /**
         * Replaces the base click handling with nothing, so taps on system rows have no effect.
         */
        @Override
        public void onClick(View v) {

        }
    }


    /**
     * bind is never called for this row, because bindHolder returns early for type -1; the row
     * shows the header view as given.
     */
    class HeaderViewHolder extends BaseRecycleViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object msg, int position) {

        }
    }

    /**
     * Like the header, skipped by bindHolder for type -2; the row shows the footer view as given.
     */
    class FooterViewHolder extends BaseRecycleViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object msg, int position) {

        }
    }

    class ShareTicketViewHolder extends RoomMsgBaseViewHolder {
        private TextView shareButton;

        public ShareTicketViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            super.initViews();
            shareButton = (TextView) findView(R.id.share_get);
            // The button's text size is set in pixels from the base holder's getTextSizePx.
            shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizePx());
            shareButton.setOnClickListener(this);
            contentView.setLineSpacing(0, 1.2f);
            contentView.setPadding(DimenUtil.dpToPx(10), DimenUtil.dpToPx(2), DimenUtil.dpToPx(10), DimenUtil.dpToPx(4));
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            contentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            contentView.setTextColor(ContextCompat.getColor(ContextUtils.getContext(), R.color.inke_color_12));
            contentView.getPaint().setFakeBoldText(true);

        }


        @Override
        public void bind(PublicMessage data, int position) {
            super.bind(data, position);
            if (data == null) {
                return;
            }
            int color = getColor(R.color.inke_color_12);

            String btnCont = "";
            // Without a share model, the button is shown with the default label.
            boolean shareBtn = true;
            if (data.roomChatShareModel != null) {
                btnCont = data.roomChatShareModel.btnContent;
                shareBtn = data.roomChatShareModel.clickShare;
            }
            bindText(contentView, data, getNameColor(data.fromUser), color, null);

            // An empty label from the model falls back to the live_share string.
            if (TextUtils.isEmpty(btnCont)) {
                btnCont = ContextUtils.getString(R.string.live_share);
            }
            shareButton.setText(btnCont);
            if (shareBtn) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }

        }

        /**
         * After the base handling, a tap on the share button that is not a fast repeat is reported
         * with action 1.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v.getId() == R.id.share_get) {
                if (ClickUtils.isFastClick(v)) {
                    return;
                }
                if (messageActionListener != null) {
                    messageActionListener.onMessageAction(message, 1);
                }
            }
        }
    }

    /**
     * Invite line whose trailing icon reports action 2. It keeps the bound message so the adapter
     * can rebuild or empty its text on attach and detach.
     */
    class InviteViewHolder extends RoomMsgBaseViewHolder {

        public InviteViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            super.initViews();
            if (contentView instanceof SpanTouchTextView) {
                ((SpanTouchTextView) contentView).enableSpanTouch();
            }
        }

        private PublicMessage pendingMessage;

        @Override
        public void bind(PublicMessage msg, int position) {
            // Stored before the null check, so a null message also clears pendingMessage, and
            // refreshInvite then does nothing.
            pendingMessage = msg;
            if (msg == null) {
                return;
            }

            View.OnClickListener inviteClick = v -> {
                if (ClickUtils.isFastClick(v)) {
                    return;
                }
                if (messageActionListener != null) {
                    messageActionListener.onMessageAction(msg, 2);
                }
            };

            int inviteRes = R.drawable.icon_invite;
            Drawable inviteIcon = ContextUtils.getAppResources().getDrawable(inviteRes);
            // The content is followed by the invite icon, with a 5 dp spacing, whose tap reports
            // this message with action 2.
            CharSequence chatText = SpanUtil.buildIconText(msg.content, 0, null, DensityUtils.dpToPx(5), inviteIcon, inviteClick);
            contentView.setText(chatText);
        }


        /**
         * Rebuilds the same text as bind from pendingMessage. It is needed because clearInvite
         * empties the text when the row leaves the window.
         */
        public void refreshInvite() {
            if (pendingMessage != null && contentView != null) {
                View.OnClickListener inviteClick = v -> {
                    if (ClickUtils.isFastClick(v)) {
                        return;
                    }
                    if (messageActionListener != null) {
                        messageActionListener.onMessageAction(pendingMessage, 2);
                    }
                };
                int inviteRes = R.drawable.icon_invite;
                Drawable inviteIcon = ContextUtils.getAppResources().getDrawable(inviteRes);
                CharSequence chatText = SpanUtil.buildIconText(pendingMessage.content, 0, null, DensityUtils.dpToPx(5), inviteIcon, inviteClick);
                contentView.setText(chatText);
            }
        }

        /**
         * Only empties the text; pendingMessage is kept so the next attach can restore it.
         */
        public void clearInvite() {
            if (contentView == null) {
                return;
            }
            contentView.setText("");
        }
    }

    /**
     * 点击群聊
     */
    static class GroupChatViewHolder extends BaseRecycleViewHolder<PublicMessage> {
        /**
         * Static holder, so it cannot reach the listener; its button starts the group chat flow
         * directly.
         */
        private TextView contentText;
        private TextView groupActionView;

        public GroupChatViewHolder(View itemView) {
            super(itemView);
            // Views are looked up with ids from library R classes, so those ids must exist in the
            // group chat layout.
            contentText = (TextView) itemView.findViewById(com.cyvozo.gift.R.id.content);
            groupActionView = (TextView) itemView.findViewById(com.wellara.chorus.R.id.group_action);
        }

        @Override
        public void bind(PublicMessage data, int position) {
            if (data == null) {
                return;
            }

            // The label is one of two fixed strings chosen by isInGroup. The tap, if not a fast
            // repeat, enters after a permission check, passing the group id, the current user's
            // uid and a fixed source tag.
            groupActionView.setText(data.isInGroup ? "立即进群" : "立即加群");
            groupActionView.setOnClickListener(v -> {
                if (ClickUtils.isFastClick(v)) {
                    return;
                }
                GroupChatLauncher.INSTANCE.checkPermissionAndEnter(getContext(), data.groupId, UserManager.getInstance().getUid(), "live_screen");
            });

            // A fixed grey is used unless heartColor gives a non-zero colour.
            int color = Color.parseColor("#5A5A5A");
            if (data.heartColor != null && data.heartColor.getColorInt() != 0) {
                color = data.heartColor.getColorInt();
            }
            contentText.setTextColor(color);
            SpannableStringBuilder span = new SpannableStringBuilder(data.content);

            // Each keyword colours only its first occurrence, using the colour at the same index
            // in highLight.colors. A colour without # gets one, so "FF6600" becomes "#FF6600".
            // Keywords that are empty, not found in the content, or paired with an empty colour
            // are skipped.
            if (data.highLight != null && !CollectionUtils.isEmpty(data.highLight.content)) {
                List<String> keyWords = data.highLight.content;
                int size = keyWords.size();

                for (int i = 0; i < size; i++) {
                    String colorStr = data.highLight.colors.get(i);
                    String word = keyWords.get(i);

                    if (!TextUtils.isEmpty(colorStr) && !TextUtils.isEmpty(word) && data.content.contains(word)) {
                        int start = data.content.indexOf(word);
                        int end = start + word.length();

                        if (!colorStr.contains("#")) {
                            colorStr = "#" + colorStr;
                        }

                        span.setSpan(new ForegroundColorSpan(Color.parseColor(colorStr)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
            contentText.setText(span);
        }
    }

    class VipUpgradeReminderViewHolder extends BaseRecycleViewHolder<PublicMessage> {
        private TextView contentView;

        public VipUpgradeReminderViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(com.cyvozo.gift.R.id.content);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // The row width is ChatterSizeRatio.getRatioSize() minus 3 dp, set once at creation.
            layoutParams.width = (int) (ChatterSizeRatio.getRatioSize() - AndroidUnit.DP.toPx(3));
            itemView.setLayoutParams(layoutParams);
        }

        @Override
        public void bind(PublicMessage data, int position) {
            if (data == null) {
                return;
            }

            contentView.setText(data.content);
            // The listener is replaced on every bind, so it always refers to the message shown
            // now.
            itemView.setOnClickListener(v -> onContentClick(data, v));
        }

        /**
         * ClickUtils.canClick gates repeated taps; an accepted tap reports the message with action
         * 4.
         */
        private void onContentClick(PublicMessage message, View view) {
            if (!ClickUtils.canClick(view)) {
                return;
            }

            if (messageActionListener != null) {
                messageActionListener.onMessageAction(message, 4);
            }
        }
    }

    /**
     * Shared line builder for holders using the common layout. Without a sender, it first cancels
     * anything RoomChatterSpanUtil has pending for this view, then applies spans with an empty
     * name. With a sender, it delegates to showMessage with the display name, a full-width colon
     * separator and an optional icon reference.
     */
    private void bindText(TextView textView, PublicMessage msg, int color, int contentColor, String icon) {
        if (msg.fromUser == null) {
            RoomChatterSpanUtil.INSTANCE.cancelPending(textView);
            RoomChatterSpanUtil.INSTANCE.applySpans(textView, "", color,
                    "：", msg.content, contentColor, null, null, null);
            return;
        }
        String nickName = UserViewUtils.getDisplayName(msg.fromUser.nick, msg.fromUser.id);
        RoomChatterSpanUtil.INSTANCE.showMessage(textView, msg, nickName, color,
                "：", msg.content, contentColor, icon);
    }

    /**
     * Callback for row actions. action is the code chosen by the sending holder, 1 to 4 in this
     * adapter.
     */
    public interface MessageActionListener {
        void onMessageAction(PublicMessage message, int action);
    }
}
