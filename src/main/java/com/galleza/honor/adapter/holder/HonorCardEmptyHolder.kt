/*
 * Row holder for an empty honor card slot. It only shows a small edit icon. Tapping the icon opens
 * the replace dialog for this slot, passing the default card id.
 */
package com.galleza.honor.adapter.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.galleza.honor.HonorCardConfig
import com.galleza.honor.ReplaceCardDialog
import com.galleza.honor.model.PersonalHonorCard
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.widget.campaign.bottompanel.ScreenUtils

class HonorCardEmptyHolder(itemView: View) : HonorCardBaseHolder(itemView) {
    override fun bindItem(showEdit: Boolean, position: Int, card: PersonalHonorCard?, userUid: Int) {
        // The icon is shown or hidden by `showEdit`, but its click listener below is attached in
        // both cases.
        itemView.findViewById<ImageView>(R.id.card_edit).visibility = if (showEdit) View.VISIBLE else View.GONE
        itemView.findViewById<ImageView>(R.id.card_edit).layoutParams.apply {
            // Size is set on every bind, in pixels converted from 14 dp.
            width = ScreenUtils.dpToPx(14)
            height = ScreenUtils.dpToPx(14)
        }
        itemView.findViewById<ImageView>(R.id.card_edit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The slot position identifies which card is being replaced; the default card id
                // marks it as currently empty.
                ReplaceCardDialog(itemView.context, position, HonorCardConfig.HonorCardTypeConstants.defaultCardId()).show()
            }
        })
    }

    companion object Factory{
        fun create(parent: ViewGroup): HonorCardEmptyHolder {
            return LayoutInflater.from(parent.context).inflate(com.wellara.chorus.R.layout.gi, parent, false).apply {
                // Fixes the row at 74 by 89 dp, overriding whatever size the inflated layout
                // declares.
                layoutParams = ViewGroup.LayoutParams(ScreenUtils.dpToPx(74), ScreenUtils.dpToPx(89))
            }.let {
                HonorCardEmptyHolder(it)
            }
        }
    }
}
