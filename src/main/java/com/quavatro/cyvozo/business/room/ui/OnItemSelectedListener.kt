/*
 * Callback that receives the ids of selected and unselected items after a selection changes.
 */
package com.quavatro.cyvozo.business.room.ui

interface OnItemSelectedListener {
    fun onItemSelected(selected: List<String>, unselected: List<String>)
}
