/*
 * Shows recharge gears as rows inflated from the list item layout, with one row highlighted at a
 * time. The selected index from IPayGearAdapter starts at 0 and, for a fresh user, moves to a gear
 * whose num is 60. A tap on another row stores its position, sends its pay_money and the source to
 * PayTracker and rebinds all rows. getSelectedGear then returns that gear.
 */
package com.quavatro.cyvozo.pay.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galleza.android.wallet.WalletManager
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.pay.entity.PayGear
import com.quavatro.cyvozo.pay.tracking.PayTracker

class PayGearListAdapter(private val gears: List<PayGear>, private val source: String?) :
    IPayGearAdapter<PayGear, PayGearListAdapter.GearListHolder>() {

    init {
        val firstRecharge = WalletManager.getInstance().firstRechargeStatus.value
        if (firstRecharge?.freshUser == true) {
            // The loop never breaks, so the last matching gear wins. If nothing matches, row 0
            // stays selected.
            gears.forEach {
                if (it.num == 60) {
                    selectedPosition = gears.indexOf(it)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GearListHolder = GearListHolder.create(parent)

    override fun getItemCount(): Int = gears.size

    override fun onBindViewHolder(holder: GearListHolder, position: Int) {
        val gear = gears[position]
        holder.bind(gear, selectedPosition == position)
        holder.itemView.setOnClickListener {
            if (selectedPosition != position) {
                selectedPosition = position
                PayTracker.trackPayLevelSelected(gear.pay_money, source)
                // Rebinding everything clears the highlight from the row that was selected before.
                notifyDataSetChanged()
            }
        }
    }

    fun getSelectedGear(): PayGear? {
        // Guards the empty list, where the default index 0 has no gear, by returning null.
        return if (selectedPosition >= 0 && selectedPosition < gears.size) {
            gears[selectedPosition]
        } else null
    }

    class GearListHolder(itemView: View) : IPayGearHolder<PayGear>(itemView) {

        fun bind(data: PayGear, isSelected: Boolean) {
            val v = itemView
            // Colors and background are set in both branches since holders are reused across
            // positions.
            if (isSelected) {
                v.findViewById<TextView>(R.id.diamond).setTextColor(0xFFFF6793.toInt())
                v.findViewById<TextView>(R.id.price).setTextColor(0xFFFF6793.toInt())
                v.setBackgroundResource(R.drawable.pay_gear_item_checked)
            } else {
                v.findViewById<TextView>(R.id.diamond).setTextColor(0xFF333333.toInt())
                v.findViewById<TextView>(R.id.price).setTextColor(0xFF999999.toInt())
                v.setBackgroundResource(R.drawable.pay_gear_item_unchecked)
            }
            v.findViewById<TextView>(R.id.diamond).text = "${data.num}钻石"
            v.findViewById<TextView>(R.id.price).text = formatPrice(data.pay_money)
            // The sale badge follows wallet fresh-user state and gear size, not the highlight.
            v.findViewById<ImageView>(R.id.on_sale_icon).visibility =
                if (isOnSale(data.num)) View.VISIBLE else View.GONE
        }

        companion object {
            fun create(parent: ViewGroup): GearListHolder {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.pay_gear_list_item, parent, false)
                return GearListHolder(v)
            }
        }
    }
}
