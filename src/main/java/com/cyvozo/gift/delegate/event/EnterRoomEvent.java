package com.cyvozo.gift.delegate.event;

import android.graphics.Bitmap;

import com.cyvozo.gift.enterroom.EffectItem;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A user entering the room, posted (sticky) by the room's message manager. Carries the two entry
 * animations to play: the level background (the SVGA resource when the message says so, else the
 * common one) and the vehicle; and, for the entry list, the icon strip of the row.
 */
public class EnterRoomEvent {
    public String liveId;
    public int type;
    public UserModel user;
    public int eid;
    public String enterText;
    public int levelEffectId;
    public int vehicleEffectId;
    public boolean hasEffect;

    // 入场列表的图标
    public int height;
    public List<EffectItem> effects = new ArrayList<>();
    public Bitmap effectBitmap;

    public EnterRoomEvent(String liveId, int type, UserModel user, int eid, String enterText, int commonResId,
                          int svgaCommonResId, boolean isSvgaResource, int vehicleResId) {
        this.liveId = liveId;
        this.type = type;
        this.user = user;
        this.eid = eid;
        this.enterText = enterText;
        this.levelEffectId = isSvgaResource ? svgaCommonResId : commonResId;
        this.vehicleEffectId = vehicleResId;
        this.hasEffect = levelEffectId > 0 || vehicleEffectId > 0;
    }
}
