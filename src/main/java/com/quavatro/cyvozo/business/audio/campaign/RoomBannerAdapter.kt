/*
 * Supplies the banner library with one layout and a RoomBannerHolder per page, and fills each page
 * with a square image and up to two text labels from a BannerItemModel. The library calls
 * createViewHolder to build holders and onBind to fill them. onBind narrows the holder to
 * RoomBannerHolder and hands the work to bind.
 */
package com.quavatro.cyvozo.business.audio.campaign

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.audio.util.RoomSizeHelper
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class RoomBannerAdapter : BaseBannerAdapter<BannerItemModel, BaseViewHolder<BannerItemModel>>() {

    override fun onBind(
        holder: BaseViewHolder<BannerItemModel>?,
        data: BannerItemModel?,
        position: Int,
        pageSize: Int
    ) {
        // The cast holds because createViewHolder only builds RoomBannerHolder; a null holder
        // stays null and onBindHolder then does nothing.
        onBindHolder(holder as RoomBannerHolder?, data, position, pageSize)
    }

    override fun createViewHolder(itemView: View?, viewType: Int): RoomBannerHolder? {
        // Returns null when the library passes a null view.
        return itemView?.let { RoomBannerHolder(it) }
    }

    protected fun onBindHolder(holder: RoomBannerHolder?, model: BannerItemModel?, position: Int, pageSize: Int) {
        holder?.bind(model, position, pageSize)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_room_banner
    }

    class RoomBannerHolder(itemView: View) : BaseViewHolder<BannerItemModel>(itemView) {

        fun bind(model: BannerItemModel?, position: Int, pageSize: Int) {
            // Height and width both come from getBannerWidth, so the image is a square whose side
            // equals the banner width.
            itemView.findViewById<SimpleDraweeView>(R.id.imgView).layoutParams.height =
                RoomSizeHelper.getBannerWidth(itemView.context)
            itemView.findViewById<SimpleDraweeView>(R.id.imgView).layoutParams.width =
                RoomSizeHelper.getBannerWidth(itemView.context)
            // Holders are reused across pages, so both labels are hidden again on each bind;
            // otherwise an earlier item's text could stay visible. INVISIBLE keeps their layout
            // space, unlike GONE.
            itemView.findViewById<TextView>(R.id.displaySpaceOne).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.displaySpaceTwo).visibility = View.INVISIBLE

            model?.pic?.let {
                itemView.findViewById<SimpleDraweeView>(R.id.imgView).setImageURI(it)
            }

            // A null model or a null or empty string leaves the label hidden.
            if (!model?.displaySpaceOne.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.displaySpaceOne).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.displaySpaceOne).text = model?.displaySpaceOne
            }
            if (!model?.displaySpaceTwo.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.displaySpaceTwo).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.displaySpaceTwo).text = model?.displaySpaceTwo
            }

        }
    }
}
