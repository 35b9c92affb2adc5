/*
 * Plain data model for a live room's announcement, holding its text, title, tag and background
 * info; it has no logic of its own.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.plugin.model.RoomTag;

/**
 * 直播间公告
 */
public class LiveAnnouncementModel extends BaseModel implements ProguardKeep {
    public String announcement;//公告内容
    public RoomTag room_tag;//标签
    public String title;//标题
    public RoomBgInfo bg;//背景信息
}
