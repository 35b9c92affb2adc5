/*
 * Bare holder for vehicle rows; PageListAdapter finds child views on each bind.
 */
package com.quavatro.cyvozo.user.privilege.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(view:View): RecyclerView.ViewHolder(view)
