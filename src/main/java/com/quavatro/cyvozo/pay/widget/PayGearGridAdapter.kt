/*
 * Shows recharge gears as grid cells, with exactly one cell highlighted. The selected index
 * inherited from IPayGearAdapter starts at 0 and, for a fresh user, moves to a gear whose num is
 * 60. Tapping a cell updates that index, reports the gear's pay_money with the source to
 * PayTracker and rebinds every cell. getSelectedGear reads the index back for the caller.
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

class PayGearGridAdapter(private val gears: List<PayGear>, private val source: String?) :
    IPayGearAdapter<PayGear, PayGearGridAdapter.GearGridHolder>() {

    init {
        val firstRecharge = WalletManager.getInstance().firstRechargeStatus.value
        if (firstRecharge?.freshUser == true) {
            // Every gear is checked with no early exit, so a later match overwrites an earlier
            // one. With no match, the selection stays at 0.
            gears.forEach {
                if (it.num == 60) {
                    selectedPosition = gears.indexOf(it)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GearGridHolder = GearGridHolder.create(parent)

    override fun getItemCount(): Int = gears.size

    override fun onBindViewHolder(holder: GearGridHolder, position: Int) {
        val gear = gears[position]
        holder.bind(gear, selectedPosition == position)
        holder.itemView.setOnClickListener {
            if (selectedPosition != position) {
                selectedPosition = position
                PayTracker.trackPayLevelSelected(gear.pay_money, source)
                // A full rebind is needed so the previously highlighted cell is repainted as
                // unselected.
                notifyDataSetChanged()
            }
        }
    }

    fun getSelectedGear(): PayGear? {
        // An empty list makes index 0 out of range, so null is returned.
        return if (selectedPosition >= 0 && selectedPosition < gears.size) {
            gears[selectedPosition]
        } else null
    }

    class GearGridHolder(itemView: View) : IPayGearHolder<PayGear>(itemView) {

        fun bind(data: PayGear, isSelected: Boolean) {
            val v = itemView
            // Both branches set the text colors and background because a recycled holder may still
            // show the other state.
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
            // The sale icon depends on wallet state at bind time, not on selection.
            v.findViewById<ImageView>(R.id.on_sale_icon).visibility =
                if (isOnSale(data.num)) View.VISIBLE else View.GONE
        }

        companion object {
            fun create(parent: ViewGroup): GearGridHolder {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.pay_gear_grid_item, parent, false)
                return GearGridHolder(v)
            }
        }
    }
}
