/*
 * Promotion panel with a left and a right slot, each showing an icon and a title. setSalesHolder
 * fills the left slot from the first item and the right slot from the second. Further items are
 * ignored, and a null list leaves both slots unchanged.
 */
package com.quavatro.cyvozo.pay.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.android.wallet.entity.DisplayableItem
import com.quavatro.cyvozo.R

class PromotionRechargeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.view_promotion_recharge, this)
    }

    fun setSalesHolder(data: List<DisplayableItem>?) {
        data?.forEach { item ->
            val index = data.indexOf(item)
            if (index == 0) {
                // A null icon url leaves the slot's current image in place, while the title is
                // always overwritten.
                item.iconUrl?.let { findViewById<SimpleDraweeView>(R.id.sales_left_item_icon).setImageURI(it) }
                findViewById<TextView>(R.id.sales_left_text).text = item.title
            }
            if (index == 1) {
                item.iconUrl?.let { findViewById<SimpleDraweeView>(R.id.sales_right_item_icon).setImageURI(it) }
                findViewById<TextView>(R.id.sales_right_text).text = item.title
            }
        }
    }
}
