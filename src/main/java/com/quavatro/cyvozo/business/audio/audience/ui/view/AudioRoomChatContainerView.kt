/*
 * Wraps the room's chat list and forwards every IAudioRoomChatContainerView call to one inner view
 * picked at init. initView chooses the slide container or the plain chatter view depending on
 * MxManager's switch, inflating the matching ViewStub first if it is still in the layout. Until
 * initView has set chatterContainer, or if the id lookup finds nothing, each forwarded call is a
 * no-op because of the safe call.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewStub
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.room.MxManager
import com.quavatro.cyvozo.business.room.entity.PublicMessage
import com.quavatro.cyvozo.business.room.ui.view.MxSlideContainerView
import com.quavatro.cyvozo.common.widget.CustomBaseViewFrameLayout
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterView
import com.quavatro.cyvozo.mechanism.chatter.RoomChatterViewAdapter

/**
 * Description : 语聊房聊天容器
 */
class AudioRoomChatContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CustomBaseViewFrameLayout(context, attrs), IAudioRoomChatContainerView {

    /**
     * Typed as the interface so both the slide container and the chatter view can be held here.
     */
    private var chatterContainer: IAudioRoomChatContainerView? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_room_chat_container
    }

    override fun initView() {
        chatterContainer = if (MxManager.getInstance().isSwitchOn) {
            // A null stub means it was already inflated or is absent from the layout, so the
            // target is looked up directly.
            if (findViewById<ViewStub>(R.id.room_chatter_view_slide_stub) == null) {
                findViewById<MxSlideContainerView>(R.id.mx_slide_container)
            } else {
                // Inflating replaces the stub with its layout so the id lookup below can succeed;
                // this inner assignment is then overwritten by the value of the whole
                // if-expression.
                chatterContainer = findViewById<ViewStub>(R.id.room_chatter_view_slide_stub).inflate() as IAudioRoomChatContainerView
                findViewById<MxSlideContainerView>(R.id.mx_slide_container)
            }
        } else {
            if (findViewById<ViewStub>(R.id.room_chatter_view_stub) == null) {
                findViewById<RoomChatterView>(R.id.room_chatter_view)
            } else {
                chatterContainer = findViewById<ViewStub>(R.id.room_chatter_view_stub).inflate() as IAudioRoomChatContainerView
                findViewById<RoomChatterView>(R.id.room_chatter_view)
            }
        }
    }

    override fun setRoomChatterItemClickListener(listener: RoomChatterViewAdapter.MessageActionListener?) {
        chatterContainer?.setRoomChatterItemClickListener(listener)
    }

    override fun setInnerOnTouchListener(onTouchListener: OnTouchListener) {
        chatterContainer?.setInnerOnTouchListener(onTouchListener)
    }

    override fun setLiveId(liveId: String) {
        chatterContainer?.setLiveId(liveId)
    }

    override fun setMaxHeight(height: Int) {
        chatterContainer?.setMaxHeight(height)
    }

    override fun showPublicMessage(msg: PublicMessage) {
        chatterContainer?.showPublicMessage(msg)
    }

    override fun setSlideEnabled(enabled: Boolean) {
        chatterContainer?.setSlideEnabled(enabled)
    }

    override fun setChatterVisible(visible: Boolean) {
        chatterContainer?.setChatterVisible(visible)
    }

    override fun setOnPageChangeCallback(callback: MxSlideContainerView.PageChangeCallback) {
        chatterContainer?.setOnPageChangeCallback(callback)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Passing null through the delegate drops the item click listener when this view leaves
        // the window.
        setRoomChatterItemClickListener(null)
    }
}
