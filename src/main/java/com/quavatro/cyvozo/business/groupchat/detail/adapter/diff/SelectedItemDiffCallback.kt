/*
 * Tells DiffUtil how two invite lists differ by matching items on info.id.
 */
package com.quavatro.cyvozo.business.groupchat.detail.adapter.diff

import androidx.recyclerview.widget.DiffUtil

import com.quavatro.cyvozo.business.groupchat.detail.model.InviteModel

/**
 * 邀请好友diff对比
 */
class SelectedItemDiffCallback(
  private val oldItems: List<InviteModel>,
  private val
  newItems:
  List<InviteModel>
) : DiffUtil.Callback() {
  override fun getOldListSize() = oldItems.size

  override fun getNewListSize() = newItems.size

  override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
    oldItems[oldItemPosition].info.id == newItems[newItemPosition].info.id

  /**
   * Uses the same id test as areItemsTheSame, so an item whose id is unchanged is never reported
   * as changed and gets no rebind from the diff.
   */
  override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
    oldItems[oldItemPosition].info.id == newItems[newItemPosition].info.id
}
