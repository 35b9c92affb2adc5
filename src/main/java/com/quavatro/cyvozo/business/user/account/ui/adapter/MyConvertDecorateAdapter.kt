/*
 * Binds DecorateInfo entries into a list of cards that each show an image, name, validity, price
 * and an exchange button. The adapter creates one holder type and, before each bind, passes the
 * current item count to the holder as its layout mode, which decides how the card is sized. Images
 * load asynchronously through BitmapUtils, and the ImageView's tag stops late results from landing
 * on a recycled view. Tapping the exchange button sends the bound item's id to a
 * MineConvertViewModel shared at activity scope.
 */
package com.quavatro.cyvozo.business.user.account.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.user.account.entity.DecorateConfigModel
import com.quavatro.cyvozo.business.user.account.ui.viewmodel.MineConvertViewModel
import com.quavatro.cyvozo.mechanism.image.BitmapUtils
import kotlinx.android.synthetic.main.view_my_gift_convert_decorate.view.*

/**
 * Describe : 我的礼物页兑换装扮列表的适配器
 */
class MyConvertDecorateAdapter(private val context: Context) : BaseRecyclerAdapter<DecorateConfigModel.DecorateInfo>(context) {
    override fun createItemHolder(group: ViewGroup?, i: Int): BaseRecycleViewHolder<DecorateConfigModel.DecorateInfo> = createDecorateHolder(group, i)

    // The cast is unchecked and relies on createItemHolder being the only source of holders.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindDecorateHolder(holder as BaseRecycleViewHolder<DecorateConfigModel.DecorateInfo>, i)
    }

    // The parent and view type are ignored, and the view is inflated without a parent, so the
    // root's XML layout params are not applied.
    fun createDecorateHolder(group: ViewGroup?, i: Int) : MyConvertDecorateHolder = MyConvertDecorateHolder.createHolder(context)

    fun bindDecorateHolder(holder: BaseRecycleViewHolder<DecorateConfigModel.DecorateInfo>, i: Int) {
        // An index outside the current list is skipped silently, leaving the holder with whatever
        // it showed before.
        if (i >= 0 && i < items.size) {
            if (holder is MyConvertDecorateHolder) {
                holder.setLayoutMode(items.size)
            }
            holder.bindData(items[i], i)
        }
    }

    class MyConvertDecorateHolder(view: View) : BaseRecycleViewHolder<DecorateConfigModel.DecorateInfo>(view) {
        /**
         * Holds the last bound entry so that a click acts on the item currently shown, not the one
         * this holder had when it was created.
         */
        private var item: DecorateConfigModel.DecorateInfo? = null
        /**
         * Holds the list's item count, not a fixed enum: 1 selects full width, and 2 or any other
         * count selects a square background.
         */
        private var layoutMode: Int? = null
        init {
            itemView.tvConvert.setOnClickListener {
                this.convertDecorate()
            }
        }

        companion object {
            fun createHolder(context: Context): MyConvertDecorateHolder {
                val itemView = LayoutInflater.from(context).inflate(R.layout.view_my_gift_convert_decorate, null, false)
                return MyConvertDecorateHolder(itemView)
            }
        }

        fun setLayoutMode(mode: Int?) {
            this.layoutMode = mode
        }

        override fun bindData(data: DecorateConfigModel.DecorateInfo, i: Int) {
            when(layoutMode) {
                // Only this branch replaces the root's layout params; the other branches resize
                // viewDecorateBg and leave the root alone.
                1 -> itemView.myConvertDecorate?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                2 -> {
                    // With a 1080 px screen and dp2px(45) returning 135, each side is (1080 - 135)
                    // / 2 = 472 px.
                    val viewWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 74 - 14 - 15)) / 2
                    itemView.viewDecorateBg?.layoutParams?.width = viewWidth
                    itemView.viewDecorateBg?.layoutParams?.height = viewWidth
                }
                else -> {
                    val viewWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 60)) / 2
                    itemView.viewDecorateBg?.layoutParams?.width = viewWidth
                    itemView.viewDecorateBg?.layoutParams?.height = viewWidth
                }
            }
            val imageUrl = data.url
            loadImage(imageUrl, itemView.ivDecorate)
            itemView.tvDecorateName.text = data.decorateName
            itemView.tvDecorateValidTime.text = ContextUtils.getString(R.string.decorate_valid_time, data.duration)
            itemView.tvDecoratePrice.text = ContextUtils.getString(R.string.decorate_price_with_gift, data.excNum, data.excGiftName)
            val enableConvert = data.canExchange ?: false
            itemView.tvConvert.isEnabled = enableConvert
            // Enabled and disabled states also get explicit opaque ARGB text colors, because the
            // color here is set directly in code.
            itemView.tvConvert.setTextColor((if (enableConvert) 0xFFFF6793 else 0xFFE1E1E1).toInt())
            this.item = data
        }

        private fun convertDecorate() {
            if (ClickUtils.isFastClick(this)) {
                return
            }
            // The cast throws if this holder's context is not a FragmentActivity.
            val viewModel = ViewModelProviders.of(context as FragmentActivity).get(MineConvertViewModel::class.java)
            viewModel.exchangeDecorate(item?.id ?: 0)
        }

        private fun loadImage(url: String?, imageView: ImageView) {
            // A null or empty URL clears the image and the tag.
            if (url.isNullOrEmpty()) {
                imageView.tag = null
                imageView.setImageDrawable(null)
                return
            }
            // The tag records which URL this view expects, so the callback can drop bitmaps meant
            // for an earlier bind.
            imageView.tag = url
            BitmapUtils.loadBitmap(url, MyConvertDecorateImageCallback(imageView, url))
        }

        private class MyConvertDecorateImageCallback(private val imageView: ImageView, private val url: String): BitmapUtils.BitmapCallback {
            override fun onResult(bitmap: Bitmap?, s: String?) {
                // The bitmap is applied only if it is valid and the view still carries the same
                // URL.
                if (BitmapUtils.isValid(bitmap) && imageView.tag == url) {
                   imageView.setImageBitmap(bitmap)
                }
            }

        }

    }

}
