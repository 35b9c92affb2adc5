/*
 * Shows a user's honor cards as a horizontal row and opens a card's dialog when it is tapped.
 * setCards stores the uid and fills the adapter's list, padding a null or empty input with
 * placeholder cards. The click listeners set up in init read that stored uid, so setCards should
 * run before taps are expected. At most one dialog is held in the dialog field: showCardDialog
 * replaces it and onDetachedFromWindow dismisses it. Each card tap also sends a click tracking
 * event tagged with the card id and uid.
 */
package com.quavatro.cyvozo.business.user.account.ui.view

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.xui.layout.XUIRelativeLayout
import com.galleza.honor.HonorCardNoAcquireActivity
import com.galleza.honor.HonorCardConfig
import com.galleza.honor.HonorCardUrlHandler
import com.galleza.honor.model.HonorCardModel
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.user.account.widget.UserProfileHonorCardAdapter
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHonorCardClick
import com.quavatro.cyvozo.tracker.Trackers
import kotlinx.android.synthetic.main.view_user_profile_honor_card.view.*

/**
 * 玩家荣耀卡片
 */
class UserProfileHonorCardView(
    val mContext: Context,
    attrs: AttributeSet?
) : XUIRelativeLayout(mContext, attrs) {
    // Current card dialog. It is dismissed and cleared before a new one is shown and when the view
    // leaves the window.
    var dialog: Dialog? = null
    var mAdapter: UserProfileHonorCardAdapter? = null
    // Profile owner id, 0 until setCards runs. It is passed to the no-acquire screen and to the
    // tracking event.
    var uid: Int = 0

    init {
        View.inflate(mContext, R.layout.view_user_profile_honor_card, this)

        mAdapter = UserProfileHonorCardAdapter()

        recyclerView.layoutManager = LinearLayoutManager(mContext).apply { orientation = RecyclerView.HORIZONTAL }
        recyclerView.adapter = mAdapter
        // A spacing of 9 dp is converted to pixels and applied as a left gap on every item except
        // the first.
        recyclerView.addItemDecoration(UserProfileHonorCardItemDecoration(spacing = DensityUtil.dip2px(mContext, 9.0f)))

        // The text and the arrow both open the same screen with the stored uid. isFastClick drops
        // repeated taps.
        tvNoGetCard.setOnClickListener {
            if (ClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            HonorCardNoAcquireActivity.start(mContext, uid)
        }
        ivArrow.setOnClickListener {
            if (ClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            HonorCardNoAcquireActivity.start(mContext, uid)
        }

        // 设置点击打开卡片
        mAdapter?.setOnItemClickListener { data ->
            showCardDialog(data)

            /**
             * 用于统计荣耀卡点击
             */
            Trackers.getInstance().sendTrackData(TrackHonorCardClick().apply {
                card_id = data.cardId.toString()
                obj_uid = uid.toString()
                enter = "uc_page"
            })
        }
    }

    // Dismisses any previous dialog first so only one stays open. The new dialog is kept in the
    // field so onDetachedFromWindow can dismiss it.
    private fun showCardDialog(data: HonorCardModel) {
        dialog?.dismiss()
        dialog = null
        // 打开弹窗吧
        dialog = HonorCardUrlHandler.handleUrl(
            mContext, data.link, data.cardType, "others"
        )
        dialog?.show()
    }

    // When honorCards is null or empty, the loop over 0..3 adds four default-type placeholder
    // cards, so the row never renders empty. A non-null empty list passed in is itself the list
    // that receives the placeholders.
    fun setCards(honorCards: MutableList<HonorCardModel>?, uid: Int) {
        this.uid = uid
        val dataList = honorCards ?: mutableListOf()
        if (honorCards.isNullOrEmpty()){
            for (nClient in 0..3) {
                dataList.add(HonorCardModel(cardType = HonorCardConfig.defaultCardType()))
            }
        }
        // Replaces the adapter's contents as a whole and redraws every item.
        mAdapter?.honorCards?.clear()
        mAdapter?.honorCards?.addAll(dataList)
        mAdapter?.notifyDataSetChanged()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dialog?.dismiss()
        dialog = null
    }

    /**
     * 分割线
     */
    class UserProfileHonorCardItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        /**
         * Only the left edge is offset. Position 0 gets no gap, so the spacing falls between cards
         * and not before the first one.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, 0, 0, 0)
            } else {
                outRect.set(spacing, 0, 0, 0)
            }
        }
    }
}
