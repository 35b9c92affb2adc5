package com.quavatro.cyvozo.business.imchat.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvozo.gift.giftwall.delegate.GiftWallDelegate;
import com.cyvozo.gift.giftwall.delegate.GiftWallPresenterApi;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.manager.IMChatAccountManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Gift wall of the private chat panel: the gift wall with no room, for the chat's peer (the user
 * the chat screen gave IMChatAccountManager). Sends and state go to the callback set by
 * setGiftWallCallBack (the chat view).
 */
public class IMGiftView extends GiftWallDelegate {

    private static final String TAB_KEY = "gift_wall_chat";

    private GiftWallPresenterApi giftWallCallBack;

    public IMGiftView(Context context) {
        super(context);
    }

    public IMGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGiftWallCallBack(GiftWallPresenterApi callBack) {
        this.giftWallCallBack = callBack;
    }

    /**
     * Builds the wall for the current peer (its gifts load at once) and shows it, drawn like the room's wall (the
     * builder's margins and slider mode carry the indicator, item colour and background resources).
     */
    public void startGiftWall() {
        UserModel peer = IMChatAccountManager.getCurrentUser();
        init(new Builder(getContext())
                .setTopMargin(R.drawable.indicator_giftwall_selector)
                .setBottomMargin(R.color.business_giftwall_item_color)
                .setSliderMode(R.color.business_giftwall_color)
                .setTabKey(TAB_KEY)
                .setSliderPadding(peer != null ? peer.id : 0)
                .setUserId("")
                .setRoomId("")
                .setHideTop(true)
                .setHideVip(true)
                .setListener(giftWallCallBack));
        show();
    }
}
