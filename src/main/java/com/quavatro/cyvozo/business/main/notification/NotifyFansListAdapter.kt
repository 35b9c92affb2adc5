/*
 * Recycler adapter for the fans list, where each row is a LiveFollowHolder inflated from
 * notify_fans_item and filled through bindHolder. The switch listener is handed to a holder only
 * when that holder is created.
 */
package com.quavatro.cyvozo.business.main.notification

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.main.notification.model.NotifyUser

class NotifyFansListAdapter(context: Context?) : BaseRecyclerAdapter<NotifyUser>(context) {
    private var switchListener: OnSwitchChangeListener? = null

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as BaseRecycleViewHolder<NotifyUser>, position)
    }

    /**
     * Call this before rows are created, because holders built earlier keep the listener they were
     * given at construction.
     */
    fun setOnItemSwitchListener(listener: OnSwitchChangeListener?) {
        this.switchListener = listener
    }

    @Suppress("UNCHECKED_CAST")
    fun bindHolder(holder: BaseRecycleViewHolder<NotifyUser>, position: Int) {
        val entity = getItems() as List<Any?>
        // An out-of-range position is skipped, so the holder keeps showing whatever it last
        // displayed.
        if (position in 0 until itemCount) {
            (holder as BaseRecycleViewHolder<Any?>).bindData(entity[position], position)
        }
    }

    override fun createItemHolder(parent: ViewGroup?, viewType: Int): BaseRecycleViewHolder<NotifyUser> {
        val view: View = inflater.inflate(R.layout.notify_fans_item, parent, false)
        return LiveFollowHolder(view, switchListener)
    }
}
