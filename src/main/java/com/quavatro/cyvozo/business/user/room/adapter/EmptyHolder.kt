/*
 * Inflates the empty-slot row layout into a view holder that has no binding; the adapter uses it
 * for view type 2.
 */
package com.quavatro.cyvozo.business.user.room.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R

class EmptyHolder(itemView: View) :RecyclerView.ViewHolder(itemView){
    companion object factory {
        fun create(parent: ViewGroup) :EmptyHolder{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.room_vip_list_item_empty, parent, false)
            return EmptyHolder(view)
        }
    }
}
