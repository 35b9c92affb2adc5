/*
 * Fills a red packet detail row with a user's portrait, nickname and gold amount, and marks the
 * best-lucky recipient. A null model leaves the row as it was.
 */
package com.quavatro.cyvozo.business.room.redpacket.ui.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketUserModel
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView

class RedPacketDetailHolder(itemView: View) : BaseRecycleViewHolder<RedPacketUserModel>(itemView) {

    override fun bindData(model: RedPacketUserModel?, position: Int) {
        if (model != null) {
            itemView.findViewById<AutoScaleDraweeView>(R.id.head).setImageURI(model.portrait)
            itemView.findViewById<TextView>(R.id.name).setText(model.nick)
            itemView.findViewById<TextView>(R.id.diamond).setText("${model.gold}")
            val ivLucky = itemView.findViewById<ImageView>(R.id.iv_lucky)
            // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
            // it shows.
            ivLucky.visibility = if (model.isBestLucky) View.VISIBLE else View.INVISIBLE
        }
    }

}
