/*
 * Carries the notice that a user entered the live room: the entering user and a hint text.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/******************************************************************************************************************
 * 用户进入直播间通知
 ******************************************************************************************************************/
public class UserEnterRoomModel implements ProguardKeep {

    public UserModel user;    /* 进入的用户 */
    /**
     * Starts as an empty string rather than null, so it can be shown before the server sets it.
     */
    public String content = ""; /* 用于提示的内容 */

}
