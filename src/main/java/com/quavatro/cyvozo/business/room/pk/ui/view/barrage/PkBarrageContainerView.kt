/*
 * Shows scrolling PK barrage messages in one lane or in four lanes, plus a detail item that
 * appears when one of them is tapped. setModel picks the layout. showBarrage routes each incoming
 * item to a lane: entry messages go to the last lane in four-lane mode and are dropped in
 * single-lane mode. A tap on a lane passes its item to bindBarrageItem, which fills
 * barrageClickItem and hides it again after 5 seconds through hideClickItemRunnable. clearBarrages
 * and a tap on the detail item cancel that timer.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view.barrage

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.club.ClubManager
import com.quavatro.cyvozo.business.room.pk.model.msg.PkBarrageInfo
import com.quavatro.cyvozo.business.room.welcome.ui.RoomWelcomeEnterDialog
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.blankj.utilcode.util.SpanUtils
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveWelcomeClick
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.utils.dpToPx
import com.quavatro.cyvozo.utils.ellipsize
import com.quavatro.cyvozo.utils.getViewLifecycleScope
import com.quavatro.cyvozo.utils.wrapUnicodeLtr
import kotlinx.android.synthetic.main.layout_room_pk_barrage_container.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PkBarrageContainerView : FrameLayout {

    /**
     * Layout mode: 1 shows four lanes, and any other value shows only the first lane.
     */
    private var model = 0


    /**
     * Maps indexes 0–3 to container1–container4. initView fills it, and showBarrage picks lanes
     * from it by index.
     */
    private val viewArray: SparseArray<PkBarrageView> by lazy {
        SparseArray<PkBarrageView>()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.layout_room_pk_barrage_container, this)
        initView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    private fun initView() {
        activeIndex = -1
        // Starts in single-lane mode, so containers 2–4 are hidden and the root is 32dp tall.
        setModel(0)
        viewArray.put(0, container1)
        viewArray.put(1, container2)
        viewArray.put(2, container3)
        viewArray.put(3, container4)
        // The detail item starts hidden; tapping it hides it again through BarrageClickListener.
        barrageClickItem?.setOnClickListener(BarrageClickListener(this))
        barrageClickItem?.isVisible = false
        // Each lane hands a tapped barrage back to be shown enlarged in the detail item.
        container1.setClickListener {
            bindBarrageItem(it)
        }
        container2.setClickListener {
            bindBarrageItem(it)
        }
        container3.setClickListener {
            bindBarrageItem(it)
        }
        container4.setClickListener {
            bindBarrageItem(it)
        }
    }

    /**
     * container1 is never toggled here. For example, model 1 shows containers 2–4 and sets the
     * root height to dpToPx(164), while 0 or 2 hides them and uses dpToPx(32).
     */
    fun setModel(model: Int) {
        this.model = model
        (findViewById<PkBarrageView>(R.id.container2))?.isVisible = model == 1
        (findViewById<PkBarrageView>(R.id.container3))?.isVisible = model == 1
        (findViewById<PkBarrageView>(R.id.container4))?.isVisible = model == 1
        (findViewById<FrameLayout>(R.id.barrageRoot))?.layoutParams?.height = if (model == 1) dpToPx(
            164
        ) else dpToPx(32)
    }

    private var activeIndex = -1

    fun showBarrage(barrage: PkBarrageInfo) {
        if (viewArray.size() == 0) {
            return
        }
        // The random index covers 0..3 inclusive, so a normal barrage can also land in lane 3 next
        // to the entry messages.
        if (model == 1) {
            val randomIndex = (0..3).random()
            viewArray[if (barrage.isEnter) {
                3//进场消息,控制在最后一个
            } else {
                randomIndex
            }]?.addBarrage(barrage)
        } else {
            if (barrage.isEnter) {
                //单行模式下不展示进场消息
                return
            }
            viewArray[0]?.addBarrage(barrage)
        }
    }

    /**
     * Besides stopping every lane, this cancels the pending hide so it cannot fire after the
     * reset.
     */
    fun clearBarrages() {
        container1?.stop()
        container2?.stop()
        container3?.stop()
        container4?.stop()
        barrageClickItem?.isVisible = false
        removeCallbacks(hideClickItemRunnable)
    }

    /**
     * A null info still shows the item with its previous text and restarts the hide timer. Scaling
     * to 1.1 makes the tapped item stand out.
     */
    fun bindBarrageItem(info: PkBarrageInfo?) {
        barrageClickItem?.isVisible = true
        barrageItem?.scaleX = 1.1f
        barrageItem?.scaleY = 1.1f
        info?.let {
            // An entry message gets the join background; otherwise a liveId equal to the current
            // room ID gets the self style, and any other liveId gets the other style.
            val bg = if (it.isEnter) {
                R.drawable.shape_pk_barrage_join_bg
            } else if (TextUtils.equals(it.liveId, ClubManager.getInstance().roomId)) {
                R.drawable.shape_pk_barrage_self_bg_normal
            } else {
                R.drawable.shape_pk_barrage_other_bg_normal
            }
            barrageItem?.setBackgroundResource(bg)
            // Entry items show no icon. The name and content are coloured by gender (1 versus any
            // other value), and the name falls back to the uid when nick is null.
            if (it.isEnter) {
                iconClick?.isVisible = false
                val nameSpan =
                    SpanUtils.with(contentClick).append(it.nick?.wrapUnicodeLtr()?.ellipsize(4) ?: "${it.uid}")
                        .setForegroundColor(
                            Color.parseColor(
                                if (it.gender == 1) "#9DDCFF" else "#FF75B3"
                            )
                        )
                        .append(" "+it.content)
                        .setForegroundColor(
                            Color.parseColor(
                                if (it.gender == 1) "#9DDCFF" else "#FF75B3"
                            )
                        )
                if (ClubManager.getInstance().isWelcomeEnabled()) {
                    // The welcome span is added only when welcoming is enabled for the room.
                    nameSpan.append(" 欢迎Ta").setClickSpan(Color.parseColor("#78FFF6"), false, WelcomeClickListener(it,this))
                }
                contentClick?.text = nameSpan.create()
            } else {
                if (TextUtils.equals(it.liveId, ClubManager.getInstance().roomId)) {
                    iconClick?.setImageResource(R.drawable.ic_pk_barrage_self)
                } else {
                    iconClick?.setImageResource(R.drawable.ic_pk_barrage_other)
                }
                iconClick?.isVisible = true
                contentClick?.text = "${it.nick?.wrapUnicodeLtr()?.ellipsize(4) ?: it.uid}: ${it.content}"
            }
        }
        // Removing the old callback before posting restarts the 5000 ms timer, so an earlier post
        // cannot hide a newly tapped item early.
        removeCallbacks(hideClickItemRunnable)
        postDelayed(hideClickItemRunnable, 5000)
    }

    private val hideClickItemRunnable = Runnable {
        barrageClickItem?.isVisible = false
    }

    /**
     * Opens the welcome dialog for the barrage sender, built from its uid and nick, then sends a
     * tracking event with the current show and room IDs.
     */
    private class WelcomeClickListener(private val info:PkBarrageInfo, private val container:PkBarrageContainerView): View.OnClickListener{
        override fun onClick(v: View?) {
            RoomWelcomeEnterDialog(
                container.context, UserModel().apply {
                    id = info.uid
                    nick = info.nick
                }).show()
            Trackers.getInstance().sendTrackData(TrackLiveWelcomeClick().apply {
                show_id = ClubManager.getInstance().showId
                live_id = ClubManager.getInstance().roomId
            })
        }
    }

    class BarrageClickListener(private val container: PkBarrageContainerView) : View.OnClickListener {
        override fun onClick(v: View) {
            // Rapid repeat taps are ignored.
            if (ClickUtils.isFastClick(v)) {
                return
            }
            // Cancelling the pending hide first keeps the timer from acting after the item has
            // already been hidden here.
            v.getViewLifecycleScope().launch(Dispatchers.Main) {
                container.removeCallbacks(container.hideClickItemRunnable)
                v.visibility = View.GONE
            }
        }
    }

}
