/*
 * Footer row of the room list with a refresh control. A tap calls the listener's onAction unless
 * ClickUtils reports a fast repeat click.
 */
package com.quavatro.cyvozo.business.room.ui.adapter.holder

import android.view.View
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.room.OnRoomActionListener
import com.quavatro.cyvozo.business.room.model.entity.MxDataModel

class MxFootHolder(private val itemView: View, val callback: OnRoomActionListener?) : BaseRecycleViewHolder<MxDataModel.MxInfo>(itemView) {

    private var refreshView: View? = findView(R.id.tv_refresh) as View

    /**
     * Ignores data and position and only attaches the listener. A null callback makes the tap do
     * nothing.
     */
    override fun bindData(data: MxDataModel.MxInfo?, position: Int) {
        refreshView?.setOnClickListener { view ->
            if (ClickUtils.isFastClick(view)) return@setOnClickListener

            callback?.onAction()
        }
    }
}
