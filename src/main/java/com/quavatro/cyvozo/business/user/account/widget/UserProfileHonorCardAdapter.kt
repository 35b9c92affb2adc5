/*
 * Feeds a RecyclerView of honor cards from the public honorCards list, inflating each row from
 * item_user_profile_honor_card into a HonorCardUserProfileHolder. onCreateViewHolder and
 * onBindViewHolder forward to createHolder and bindHolder, so every holder this adapter sees is
 * the nested type. bindCard toggles the empty-card container, passes the image views to the base
 * bind, then sets the labels by card type. An optional click listener receives the tapped card.
 */
package com.quavatro.cyvozo.business.user.account.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.common.ui.xui.view.XUITextView
import com.galleza.honor.HonorCardConfig
import com.galleza.honor.adapter.HonorCardBaseAdapter
import com.galleza.honor.adapter.holder.HonorCardBaseHolder
import com.galleza.honor.model.HonorCardModel
import com.quavatro.cyvozo.R
import com.opensource.svgaplayer.SVGAImageView

class UserProfileHonorCardAdapter: HonorCardBaseAdapter<UserProfileHonorCardAdapter.HonorCardUserProfileHolder>() {
    /**
     * Callers fill and change this list directly, and the adapter issues no notify calls itself,
     * so changes show only after the caller notifies the RecyclerView.
     */
    val honorCards = mutableListOf<HonorCardModel>()
    private var itemClickListener: ((HonorCardModel) -> Unit)? = null

    fun setOnItemClickListener(listener: ((HonorCardModel) -> Unit)?) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int {
        return honorCards.size
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns holders built by createHolder.
        bindHolder(holder as HonorCardUserProfileHolder, position)
    }
    fun createHolder(parent: ViewGroup, viewType: Int): HonorCardUserProfileHolder {
        return HonorCardUserProfileHolder.factory.createHolder(parent)
    }

    fun bindHolder(holder: HonorCardUserProfileHolder, position: Int) {
        // An out-of-range position returns early, leaving the holder showing whatever card it was
        // bound to before.
        if (position >= honorCards.size) {
            return
    }
        holder.bindCard(honorCards[position])
        // The listener is replaced on each bind and reads the card at the position captured here
        // when the view is clicked.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(honorCards[position])
        }
    }

    /**
     * 荣誉位ViewHolder
     */
    class HonorCardUserProfileHolder(itemView: View) : HonorCardBaseHolder(itemView) {
        /**
         * ViewHolder工厂
         */
        companion object factory {
            fun createHolder(parent: ViewGroup): HonorCardUserProfileHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_profile_honor_card, parent, false)
                return HonorCardUserProfileHolder(view)
            }
        }

        fun bindCard(model: HonorCardModel) {
            // The empty container is visible only when layoutType equals the empty layout
            // constant. It is set on every bind because holders are reused.
            itemView.findViewById<ConstraintLayout>(R.id.emptyHonorCard).visibility = if (model.layoutType == HonorCardConfig.HonorCardTypeConstants.emptyLayoutType()) View.VISIBLE else View.GONE
            val cardImgView = itemView.findViewById<SimpleDraweeView>(R.id.cardDraweeView)
            val cardSvgaImgView = itemView.findViewById<SVGAImageView>(R.id.cardSvgaView)
            bind(model, cardImgView, cardSvgaImgView)
            bindTextViews(model)
        }

        private fun bindTextViews(model: HonorCardModel) {
            // All labels are hidden first because recycled holders keep the previous card's
            // visibility. Name and rank use INVISIBLE, which keeps their space, while the other
            // label uses GONE.
            itemView.findViewById<TextView>(R.id.staticTypeCardName).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.staticTypeCardRank).visibility = View.INVISIBLE
            itemView.findViewById<XUITextView>(R.id.otherTypeImgTxt).visibility = View.GONE
            when (model.cardType) {
                HonorCardConfig.HonorCardTypeConstants.staticCardType() -> {
                    if (!model.cardName.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.staticTypeCardName).run {
                            visibility = View.VISIBLE
                            text = model.cardName
                        }
                    }
                    // A null or non-positive rank leaves the rank label hidden; rank 3 becomes
                    // "第3名".
                    model.rank?.takeIf { it > 0 }?.let {
                        itemView.findViewById<TextView>(R.id.staticTypeCardRank).run {
                            visibility = View.VISIBLE
                            text = "第${it}名"
                        }
                    }
                }
                else -> {
                    // Non-static cards show only the name, in the XUITextView, and only when it is
                    // non-empty.
                    if (!model.cardName.isNullOrEmpty()) {
                        itemView.findViewById<XUITextView>(R.id.otherTypeImgTxt).run {
                            visibility = View.VISIBLE
                            text = model.cardName
                        }
                    }
                }
            }
        }

    }
}
