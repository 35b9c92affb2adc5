/*
 * ViewHolder that only wraps a background selector grid row.
 */
package com.quavatro.cyvozo.business.audio.background.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SelectorViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
