/*
 * PageListAdapter callbacks: a row tap, flagged when it is not the current selection, and a
 * preview tap.
 */
package com.quavatro.cyvozo.user.privilege.adapter

import com.quavatro.cyvozo.user.privilege.bean.VehicleGarageItem

interface VehicleItemListener {
    fun onItemSelected(item: VehicleGarageItem,isSelect:Boolean)
    fun onItemClick(item:VehicleGarageItem)
}
