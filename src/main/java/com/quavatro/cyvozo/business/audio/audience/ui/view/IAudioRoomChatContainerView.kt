package com.quavatro.cyvozo.business.audio.audience.ui.view

import android.view.View
import com.quavatro.cyvozo.business.room.entity.PublicMessage
import com.quavatro.cyvozo.business.room.ui.view.MxSlideContainerView
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterViewAdapter

/**
 * Description : 语聊房聊天容器的接口
 */
interface IAudioRoomChatContainerView {

    /**
     * 设置公屏消息
     */
    fun showPublicMessage(msg: PublicMessage)

    /**
     * 设置房间id
     */
    fun setLiveId(liveId: String)

    /**
     * 设置滑动冲突
     */
    fun setSlideEnabled(enabled: Boolean)

    /**
     * 隐藏公屏
     */
    fun setChatterVisible(visible: Boolean)

    /**
     * 设置内部的触摸监听
     */
    fun setInnerOnTouchListener(onTouchListener: View.OnTouchListener)

    /**
     * 设置最大高度
     */
    fun setMaxHeight(height: Int)

    /**
     * 设置页面切换监听器
     */
    fun setOnPageChangeCallback(callback: MxSlideContainerView.PageChangeCallback)

    /**
     * 消息列表具体的item的监听
     */
    fun setRoomChatterItemClickListener(
        listener: RoomChatterViewAdapter.MessageActionListener?
    )
}
