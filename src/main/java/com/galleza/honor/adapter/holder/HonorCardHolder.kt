/*
 * Row holder for an owned honor card. It shows the card art, an optional name or event title, a
 * rank badge for name cards, and an edit icon. Each bind first resets every optional view, because
 * the holder is recycled between rows. It then picks the card at `position` from `card.cardData`
 * and hands it to the base `bind` for image loading. Tapping the row opens the card's link and
 * sends a click tracking event; tapping the edit icon opens the replace dialog for that slot.
 */
package com.galleza.honor.adapter.holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.honor.HonorCardConfig
import com.galleza.honor.HonorCardUrlHandler
import com.galleza.honor.ReplaceCardDialog
import com.galleza.honor.model.HonorCardModel
import com.galleza.honor.model.PersonalHonorCard
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.widget.campaign.bottompanel.ScreenUtils
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHonorCardClick
import com.quavatro.cyvozo.tracker.Trackers
import com.opensource.svgaplayer.SVGAImageView

class HonorCardHolder(itemView: View) : HonorCardBaseHolder(itemView) {
    override fun bindItem(showEdit: Boolean, position: Int, card: PersonalHonorCard?, userUid: Int) {
        // Reset before any early return, so a recycled row never keeps the previous card's labels
        // or edit icon.
        itemView.findViewById<ImageView>(R.id.card_edit).visibility = View.GONE
        itemView.findViewById<View>(R.id.card_event_text_layout).visibility = View.GONE
        // INVISIBLE rather than GONE keeps the text views' space in the constraint layout, so the
        // layout does not shift between cards with and without text.
        itemView.findViewById<TextView>(R.id.card_event_name).visibility = View.INVISIBLE
        itemView.findViewById<TextView>(R.id.card_name).visibility = View.INVISIBLE
        itemView.findViewById<TextView>(R.id.card_ranking).visibility = View.INVISIBLE
        (itemView.findViewById<TextView>(R.id.card_name)?.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin = ScreenUtils.dpToPx(1)
        (itemView.findViewById<TextView>(R.id.card_ranking)?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            topMargin = ScreenUtils.dpToPx(2)
            bottomMargin = ScreenUtils.dpToPx(9)
        }
        (itemView.findViewById<TextView>(R.id.card_event_name)?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            bottomMargin = ScreenUtils.dpToPx(7)
        }
        // With no card data, the row stays in its reset state and shows no image.
        card ?: return
        // `position` indexes `cardData` directly, and the cast throws if that element is not a
        // `HonorCardModel`.
        val cardModel = card.cardData[position] as HonorCardModel
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                HonorCardUrlHandler
                        .handleUrl(itemView.context, cardModel.link, cardModel.cardType, "room")
                        ?.show()

                //荣誉卡片点击打点
                val trackHonorCardClick = TrackHonorCardClick()
                trackHonorCardClick.card_id = cardModel.cardId.toString()
                trackHonorCardClick.obj_uid = userUid.toString()
                trackHonorCardClick.enter = "room_uc_page"
                // Reports the clicked card id, the owner uid, and a fixed entry label.
                Trackers.getInstance().sendTrackData(trackHonorCardClick)
            }
        })
        itemView.findViewById<SimpleDraweeView>(R.id.static_or_gif_card)
                .setBackgroundResource(com.wellara.chorus.R.drawable.f5)
        itemView.findViewById<SVGAImageView>(R.id.svga_card)
                .setBackgroundResource(com.wellara.chorus.R.drawable.f5)
        bind(cardModel,
                itemView.findViewById(R.id.static_or_gif_card),
                itemView.findViewById(R.id.svga_card))
        if (!TextUtils.isEmpty(cardModel.cardName)) {
            itemView.findViewById<View>(R.id.card_event_text_layout).visibility = View.VISIBLE
            // A name-type card puts its name in `card_name`; every other type uses
            // `card_event_name`.
            val isCardNameActivity = cardModel.cardType == HonorCardConfig.HonorCardTypeConstants.nameCardType()
            if (isCardNameActivity) {
                itemView.findViewById<TextView>(R.id.card_name).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.card_name).text = cardModel.cardName
            } else {
                itemView.findViewById<TextView>(R.id.card_event_name).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.card_event_name).text = cardModel.cardName
            }
        }
        // A rank badge is shown only for a positive rank on a name-type card; for example, rank 3
        // sets the text to the fixed prefix, then 3, then the fixed suffix.
        cardModel.rank?.toInt()?.let {
            if (it > 0) {
                if (cardModel.cardType == HonorCardConfig.HonorCardTypeConstants.nameCardType()) {
                    itemView.findViewById<TextView>(R.id.card_ranking).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.card_ranking).text = "第" + it + "名"
                }
            }
        }
        if (showEdit) {
            // A card id of -1 hides the text area while editing.
            if (cardModel.cardId == -1) {
                itemView.findViewById<View>(R.id.card_event_text_layout).visibility = View.GONE
            }
            itemView.findViewById<ImageView>(R.id.card_edit).layoutParams.apply {
                width = ScreenUtils.dpToPx(14)
                height = ScreenUtils.dpToPx(14)
            }
            itemView.findViewById<ImageView>(R.id.card_edit).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.card_edit).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Passes the card's own id, unlike the empty holder, which passes the default
                    // id.
                    ReplaceCardDialog(itemView.context, position, cardModel.cardId).show()
                }
            })
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): HonorCardHolder {
            return LayoutInflater.from(parent.context).inflate(com.wellara.chorus.R.layout.gj, parent, false).apply {
                // Uses the same 74 by 89 dp size as the empty slot, so both kinds of row line up.
                layoutParams = ViewGroup.LayoutParams(ScreenUtils.dpToPx(74), ScreenUtils.dpToPx(89))
            }.let {
                HonorCardHolder(it)
            }
        }
    }
}
