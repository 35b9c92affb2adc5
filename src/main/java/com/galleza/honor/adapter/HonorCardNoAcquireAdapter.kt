/*
 * Binds a list of honor cards into RecyclerView cells, each showing the card image or SVGA
 * animation plus a name or rank label. The adapter owns the card list and two settings, the click
 * callback and the showLabel flag, which bindCard reads on every full bind. Partial rebinds
 * carrying a "stop" or "play" payload only control the Fresco animatable. Attach, detach and
 * recycle are handled by the base adapter's animation hooks.
 */
package com.galleza.honor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.common.ui.xui.view.XUITextView
import com.galleza.honor.HonorCardConfig
import com.galleza.honor.adapter.holder.HonorCardBaseHolder
import com.galleza.honor.model.HonorCardModel
import com.quavatro.cyvozo.R
import com.opensource.svgaplayer.SVGAImageView

class HonorCardNoAcquireAdapter : HonorCardBaseAdapter<HonorCardNoAcquireAdapter.HonorCardUserNoAcquireHolder>() {

    /**
     * Backing list: getCards exposes this same list typed as List, and getItemCount and bindCard
     * both read its size.
     */
    private val cards: MutableList<HonorCardModel> = mutableListOf()

    fun getCards(): List<HonorCardModel> = cards

    private var itemClickListener : ((HonorCardModel) -> Unit)? = null
    private var showLabel: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createUserHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindWithPayloads(holder as HonorCardUserNoAcquireHolder, position, payloads)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindCard(holder as HonorCardUserNoAcquireHolder, position)
    }

    override fun getItemCount(): Int {
        return cards.size
    }

    fun createUserHolder(viewGroup: ViewGroup, viewType: Int): HonorCardUserNoAcquireHolder {
        return HonorCardUserNoAcquireHolder.create(viewGroup)
    }

    // A "stop" or "play" payload only pauses or resumes the card animation instead of rebinding.
    open fun bindWithPayloads(holder: HonorCardUserNoAcquireHolder, position: Int, payloads: MutableList<Any>) {
        // With no payloads, the library's default delegates to the two-argument onBindViewHolder,
        // which runs a full bindCard.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is checked, and any other value leaves the cell unchanged.
            when {
                payloads[0] == "stop" -> {
                    val imageView = holder.itemView.findViewById<SimpleDraweeView>(R.id.cardDraweeView)
                    (imageView.controller?.animatable)?.stop()
                }
                payloads[0] == "play" -> {
                    val imageView = holder.itemView.findViewById<SimpleDraweeView>(R.id.cardDraweeView)
                    (imageView.controller?.animatable)?.start()
                }
            }
        }
    }

    open fun bindCard(holder: HonorCardUserNoAcquireHolder, position: Int) {
        // An out-of-range position returns without binding, so the cell keeps whatever it last
        // showed.
        if (position >= cards.size) return
        holder.setAutoPlay(showLabel)
        holder.bind(cards[position])
        // The listener looks up the card at the position captured during this bind, and it does
        // nothing while no callback is set.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(getCards()[position])
        }
    }

    fun setItemClickListener(listener: ((HonorCardModel) -> Unit)?){
        itemClickListener = listener
    }

    /**
     * The flag is passed to each holder as its auto-play setting, so a change only affects cells
     * bound after this call.
     */
    fun setShowLabel(showLabel: Boolean) {
        this.showLabel = showLabel
    }

    class HonorCardUserNoAcquireHolder(itemView: View) : HonorCardBaseHolder(itemView) {
        fun bind(model: HonorCardModel) {
            bind(model, itemView.findViewById<SimpleDraweeView>(R.id.cardDraweeView), itemView.findViewById<SVGAImageView>(R.id.cardSvgaView))
            bindCardName(model)
        }

        // Static cards show name and rank; other card types show the name over the image.
        private fun bindCardName(model: HonorCardModel) {
            // All three labels are hidden first so that a recycled cell never keeps a label from a
            // previous card.
            itemView.findViewById<TextView>(R.id.staticTypeCardName).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.staticTypeCardRank).visibility = View.INVISIBLE
            itemView.findViewById<XUITextView>(R.id.otherTypeImgTxt).visibility = View.GONE
            if (model.cardType == HonorCardConfig.staticCardType()) {
                if (!model.cardName.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.staticTypeCardName).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.staticTypeCardName).text = model.cardName
                }
                // A null or zero rank leaves the rank label hidden; a rank of 3 shows the text
                // 第3名.
                if (model.rank != null && model.rank!! > 0) {
                    itemView.findViewById<TextView>(R.id.staticTypeCardRank).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.staticTypeCardRank).text = "第${model.rank}名"
                }
            } else {
                if (!model.cardName.isNullOrEmpty()) {
                    itemView.findViewById<XUITextView>(R.id.otherTypeImgTxt).visibility = View.VISIBLE
                    itemView.findViewById<XUITextView>(R.id.otherTypeImgTxt).text = model.cardName
                }
            }
        }

        companion object {
            fun create(viewGroup: ViewGroup): HonorCardUserNoAcquireHolder {
                // attachToRoot is false because RecyclerView adds the item view to the parent
                // itself.
                val view = LayoutInflater.from(viewGroup.context).inflate(com.wellara.chorus.R.layout.ix, viewGroup, false)
                return HonorCardUserNoAcquireHolder(view)
            }
        }
    }
}
