/*
 * Open RecyclerView view holder base for the simple group-member list; it adds no members of its
 * own.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class SimpleMemberBaseHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
