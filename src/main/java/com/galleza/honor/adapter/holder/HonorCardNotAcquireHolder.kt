/*
 * Row holder for the tile counting cards the user has not acquired. The tile shows the count.
 * Tapping it opens the list of unacquired cards for `userUid` when the count is positive, and
 * shows a toast otherwise.
 */
package com.galleza.honor.adapter.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galleza.honor.HonorCardNoAcquireActivity
import com.galleza.honor.model.PersonalHonorCard
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.common.widget.campaign.bottompanel.ScreenUtils

class HonorCardNotAcquireHolder(itemView: View) : HonorCardBaseHolder(itemView) {
    override fun bindItem(showEdit: Boolean, position: Int, card: PersonalHonorCard?, userUid: Int) {
        // The listener is attached before the null check, so a row with no card data still
        // responds. A null card counts as zero and takes the toast path.
        itemView.setOnClickListener {
            if (card?.notAcquireSize ?: 0 > 0) {
                if ((card?.notAcquireSize ?: 0) > 0) {
                    HonorCardNoAcquireActivity.start(itemView.context, userUid)
                }
            } else {
                ToastUtils.show("暂时没有未获得的卡片哦~")
            }
        }
        // The count text is only written when card data is present.
        card ?: return
        itemView.findViewById<TextView>(R.id.card_not_acquire_tv).text = (card.notAcquireSize).toString()
    }

    companion object Factory {
        fun create(parent: ViewGroup): HonorCardNotAcquireHolder {
            return LayoutInflater.from(parent.context).inflate(com.wellara.chorus.R.layout.gk, parent, false).apply {
                // This tile is 72 dp wide, slightly narrower than the 74 dp card rows.
                layoutParams = ViewGroup.LayoutParams(ScreenUtils.dpToPx(72), ScreenUtils.dpToPx(89))
            }.let {
                HonorCardNotAcquireHolder(it)
            }
        }
    }
}
