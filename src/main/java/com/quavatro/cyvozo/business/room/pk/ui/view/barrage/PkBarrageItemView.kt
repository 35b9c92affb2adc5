/*
 * Renders one PK barrage entry, either an entry notice or an ordinary message, into an inflated
 * layout. It keeps the last bound data for click handling. bind picks the background, the start
 * icon and the text from the data. It compares the data's liveId with the current club liveId to
 * tell own-side messages from other-side ones. Entry notices get coloured span text and, when
 * welcoming is enabled, a clickable span whose WelcomeClickListener opens a welcome dialog and
 * sends a tracking event.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view.barrage

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.audio.club.ClubManager
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.room.pk.model.msg.PkBarrageInfo
import com.quavatro.cyvozo.business.room.welcome.ui.RoomWelcomeEnterDialog
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.blankj.utilcode.util.SpanUtils
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveWelcomeClick
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.utils.ellipsize
import com.quavatro.cyvozo.utils.wrapUnicodeLtr

class PkBarrageItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the last data passed to bind; it stays null until bind receives a non-null value, and
     * setClickListener reads it.
     */
    private var barrageInfo: PkBarrageInfo? = null

    init {
        inflate(context, R.layout.layout_room_pk_barrage_item, this)
    }

    /**
     * Item views are pooled and rebound, so each branch sets icon visibility and text explicitly;
     * a null argument leaves the previous content and barrageInfo untouched.
     */
    fun bind(barrageInfo: PkBarrageInfo?) {
        if (barrageInfo == null) {
            return
        }
        this.barrageInfo = barrageInfo

        // 进场弹幕还是普通弹幕
        val layoutId = if (barrageInfo.isEnter) {
            R.drawable.shape_pk_barrage_join_bg_nornal
        } else {
            if (TextUtils.equals(barrageInfo.liveId, ClubManagerInstance.getInstance().liveId)) {
                R.drawable.ic_pk_barrage_self_bg
            } else {
                R.drawable.ic_pk_barrage_other_bg
            }
        }
        findViewById<ConstraintLayout>(R.id.contentContainer)?.setBackgroundResource(layoutId)

        if (barrageInfo.isEnter) {
            // 设置图标
            findViewById<ImageView>(R.id.iconStart)?.isVisible = false

            // 设置文本和欢迎按钮
            val sb = SpanUtils.with(findViewById(R.id.content))
                .append(
                    barrageInfo.nick?.wrapUnicodeLtr()?.ellipsize(4)
                        ?: "${barrageInfo.uid}"
                )
                .setForegroundColor(if (barrageInfo.gender == 1) Color.parseColor("#9DDCFF") else Color.parseColor("#FF75B3"))
                .append(" ${barrageInfo.content}")
                .setForegroundColor(if (barrageInfo.gender == 1) Color.parseColor("#9DDCFF") else Color.parseColor("#FF75B3"))

            // 欢迎按钮
            if (ClubManager.getInstance().isWelcomeEnabled()) {
                // The welcome span is appended only when the club has welcoming enabled; clicking
                // it opens the dialog for this barrage's user.
                sb.append(" 欢迎Ta")
                    .setClickSpan(Color.parseColor("#78FFF6"), false, WelcomeClickListener(barrageInfo, this))
            }

            findViewById<TextView>(R.id.content)?.let {
                it.text = sb.create()
            }
            // Returning here skips the icon and plain-text setup below, which applies only to
            // ordinary messages.
            return
        }

        // 设置图标
        if (TextUtils.equals(barrageInfo.liveId, ClubManagerInstance.getInstance().liveId)) {
            findViewById<ImageView>(R.id.iconStart)?.setImageResource(R.drawable.ic_pk_barrage_self)
        } else {
            findViewById<ImageView>(R.id.iconStart)?.setImageResource(R.drawable.ic_pk_barrage_other)
        }
        // Shown again because an earlier entry-notice bind on this reused view may have hidden it.
        findViewById<ImageView>(R.id.iconStart)?.isVisible = true

        // 设置文本
        findViewById<TextView>(R.id.content)?.let {
            // Ordinary messages use plain text in the form name: content, with the same nick
            // fallback as the entry notice.
            it.text = "${barrageInfo.nick?.wrapUnicodeLtr()?.ellipsize(4) ?: "${barrageInfo.uid}"}: ${barrageInfo.content}"
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * 用当前弹幕数据触发点击回调
     */
    fun setClickListener(listener: ((PkBarrageInfo) -> Unit)?) {
        // The listener is not stored; it is invoked at once with the last bound data, and nothing
        // happens if bind never received data or the listener is null.
        barrageInfo?.let { info -> listener?.invoke(info) }
    }

    /**
     * 欢迎按钮的点击事件
     * @param barrageInfo 进场弹幕的数据
     * @param itemView item 的视图。主要为了获取 context
     */
    class WelcomeClickListener(
        private val barrageInfo: PkBarrageInfo,
        private val itemView: PkBarrageItemView
    ) : View.OnClickListener {

        /**
         * Builds a UserModel carrying only the barrage's uid and nick, shows the dialog with the
         * item's context, then tracks the click with the current show and live ids.
         */
        override fun onClick(view: View) {
            val context = itemView.context

            val userModel = UserModel().apply {
                id = barrageInfo.uid
                nick =  barrageInfo.nick
            }
            RoomWelcomeEnterDialog(context, userModel).show()

            Trackers.getInstance().sendTrackData(TrackLiveWelcomeClick().apply {
                show_id = ClubManagerInstance.getInstance().showId
                live_id = ClubManagerInstance.getInstance().liveId
            })
        }
    }
}
