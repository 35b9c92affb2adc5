/*
 * Base view holder for one chat row, shared by subclasses that can change the text size, the
 * maximum text width and whether bubbles are drawn. initViews finds the container, content text
 * and pendant image once and sizes the text; bind then restyles the row for each message. Text
 * color follows the sender's gender, and the background and pendant follow the sender's VIP level.
 * Clicking the text opens the sender's user info dialog, and a long click posts a TextHolder event
 * carrying the sender's display name.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.state.TextHolder;
import com.quavatro.cyvozo.common.util.UserViewUtils;

import de.greenrobot.event.EventBus;

public abstract class RoomMsgBaseViewHolder extends MsgBaseViewHolder implements View.OnLongClickListener {
    public static int LAYOUT_RES = R.layout.cell_room_publicchat;
    protected TextView contentView;
    protected FrameLayout container;
    protected ImageView pendantView;

    protected String tag;
    protected PublicMessage message;

    public RoomMsgBaseViewHolder(View view) {
        super(view);
    }

    public RoomMsgBaseViewHolder(View view, String tag) {
        this(view);
        this.tag = tag;
    }

    @Override
    protected void initViews() {
        // The container id is taken from another module's R class, not this module's.
        container = (FrameLayout) findView(com.cyvozo.gift.R.id.container);

        contentView = (TextView) findView(R.id.txt_chat_content);
        // A mask of 0 turns off automatic link detection, so clicks on the text reach this holder.
        contentView.setAutoLinkMask(0);
        contentView.setOnClickListener(this);

        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizePx());
        // The maximum width is the shared ratio size minus 3 dp; at density 2, a ratio size of 600
        // px gives 594 px.
        int maxTextWidthPx = (int) (getMaxTextWidth() - AndroidUnit.DP.toPx(3));
        contentView.setMaxWidth(maxTextWidthPx);

        contentView.setOnLongClickListener(this);
        pendantView = (ImageView) findView(R.id.iv_chat_pendant);
    }

    int getMaxTextWidth() {
        return ChatterSizeRatio.getRatioSize();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void bind(PublicMessage model, int position) {
        super.bind(model, position);
        // The size is set again on every bind because holders are recycled between rows.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizePx());
        this.message = model;
        if (message != null && message.fromUser != null) {
            // Gender 1 gets the male color; any other value, unknown included, gets the female
            // color.
            if (message.fromUser.gender == 1) {
                contentView.setTextColor(maleNameColor);
            } else {
                contentView.setTextColor(femaleNameColor);
            }
        }

        // Every plain path resets both the pendant and the background, so a recycled holder does
        // not keep an earlier VIP style.
        if (!isBubbleEnabled()
                || model == null
                || model.fromUser == null) {
            if (pendantView != null) {
                pendantView.setVisibility(View.GONE);
            }
            contentView.setBackgroundResource(R.drawable.room_public_msg_tx_bg);
            return;
        }
        // Only levels 7 and 6 get a pendant and a bubble of their own; every other level uses the
        // plain background.
        switch (model.fromUser.vipLevel) {
            case 7:
                if (pendantView != null) {
                    pendantView.setVisibility(View.VISIBLE);
                    pendantView.setImageResource(R.drawable.ic_room_chat_pendant_zs);
                }
                contentView.setBackgroundResource(R.drawable.shape_room_chat_zs_bg);
                break;
            case 6:
                if (pendantView != null) {
                    pendantView.setVisibility(View.VISIBLE);
                    pendantView.setImageResource(R.drawable.ic_room_chat_pendant_sh);
                }
                contentView.setBackgroundResource(R.drawable.shape_room_chat_sh_bg);
                break;
            default:
                if (pendantView != null) {
                    pendantView.setVisibility(View.GONE);
                }
                contentView.setBackgroundResource(R.drawable.room_public_msg_tx_bg);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.txt_chat_content) {
            if (message != null && message.fromUser != null) {
                if (itemView == null) {
                    return;
                }
                // Returns when the context is set but is not an Activity.
                if (!(itemView.getContext() == null || itemView.getContext() instanceof Activity)) {
                    return;
                }
                RoomUserInfoDialog.Companion.showFromContext(itemView.getContext(), message.fromUser, "");
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (message == null || message.fromUser == null) {
            return false;
        }
        if (itemView == null) {
            return false;
        }

        // Long press on the user's own message is not consumed.
        if (isSelf(message.fromUser)) {
            return false;
        }

        try {
            // A failure while building or posting the name returns false, so the long click is
            // left unhandled.
            String name = UserViewUtils.getDisplayName(message.fromUser.nick, message.fromUser.id);
            EventBus.getDefault().post(new TextHolder(name));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Default size is the 13 dp dimension, converted to pixels.
     */
    protected int getTextSizePx() {
        return ContextUtils.getResources().getDimensionPixelSize(R.dimen.dimens_dip_13);
    }

    /**
     * Subclasses return false to always use the plain background with no pendant.
     */
    boolean isBubbleEnabled() {
        return true;
    }
}
