package com.quavatro.cyvozo.business.room.pk;

/**
 * PK 入口开关查询结果回调
 */
public interface RoomPkSwitchCallback {
    /**
     * 查询结果
     *
     * @param show 是否显示 PK 入口
     */
    void onResult(boolean show);
}
