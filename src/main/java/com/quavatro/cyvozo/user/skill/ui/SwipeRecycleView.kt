/*
 * A RecyclerView whose ItemTouchHelper, attached at construction, allows vertical drag reordering
 * but no swiping. Moves are delegated to onItemMoveListener, whose result tells the helper whether
 * the items were swapped. Both selection changes and the end of an interaction go to
 * onItemStateChangedListener, the end reported as ACTION_STATE_IDLE. A drag starts on long press
 * while canDrag is true, or through startItemDrag for holders of view type 2. While a drag is
 * active, the item is lifted above its siblings and shifted by the drag offsets.
 */
package com.quavatro.cyvozo.user.skill.ui

import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R

class SwipeRecycleView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    var canDrag = false

    private var onItemMoveListener: ((holder: ViewHolder?, targetHolder: ViewHolder?) -> Boolean)? = null

    private var onItemStateChangedListener: ((holder: ViewHolder?, changedState: Int) -> Unit)? = null

    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
            val swipeFlags = 0
            // Swipe flags are 0, so onSwiped is never called and only drags up or down are
            // offered.
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            return makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
            // Without a listener it returns false, and the helper treats the move as not done.
            return onItemMoveListener?.invoke(viewHolder, target) ?: false
        }

        override fun onSwiped(viewHolder: ViewHolder, direction: Int) {}

        override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            onItemStateChangedListener?.invoke(viewHolder, actionState)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // clearView runs once the drag and its settle animation are over; reporting IDLE here
            // gives listeners a final state after the item has come to rest.
            onItemStateChangedListener?.invoke(viewHolder, ItemTouchHelper.ACTION_STATE_IDLE)
        }

        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isCurrentlyActive) {
                // The tag holds the elevation the item had before lifting; a non-null value means
                // it is already lifted, so the lift happens once per drag and the library's
                // default clearView can restore it.
                val originalElevation = viewHolder.itemView.getTag(R.id.item_touch_helper_previous_elevation)
                if (originalElevation == null) {
                    val current = ViewCompat.getElevation(viewHolder.itemView)
                    // For example, a highest sibling elevation of 4 gives 4.01, just above every
                    // other child.
                    val newElevation = findMaxElevation(recyclerView, viewHolder.itemView) + 0.01f
                    ViewCompat.setElevation(viewHolder.itemView, newElevation)
                    viewHolder.itemView.setTag(R.id.item_touch_helper_previous_elevation, current)
                }
            }

            // Super is not called, so these translations are all the drawing; they also apply
            // while the item animates back after release.
            viewHolder.itemView.translationX = dX
            viewHolder.itemView.translationY = dY
        }

        // Read each time the helper checks, so changing canDrag takes effect on the next long
        // press.
        override fun isLongPressDragEnabled() = canDrag
    })

    init {
        itemTouchHelper.attachToRecyclerView(this)
    }

    private fun findMaxElevation(recyclerView: RecyclerView, itemView: View?): Float {
        // Starting at 0 means negative elevations never lower the result, and the dragged item
        // itself is skipped.
        var max = 0f
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val child = recyclerView.getChildAt(i)
            if (child === itemView) {
                continue
            }
            val elevation = ViewCompat.getElevation(child)
            if (elevation > max) {
                max = elevation
            }
        }
        return max
    }

    fun setOnItemMoveListener(listener: ((holder: ViewHolder?, targetHolder: ViewHolder?) -> Boolean)?) {
        onItemMoveListener = listener
    }

    fun setOnItemStateChangedListener(listener: ((holder: ViewHolder?, changedState: Int) -> Unit)?) {
        onItemStateChangedListener = listener
    }

    fun startItemDrag(holder: ViewHolder?) {
        // A null holder or any other view type is ignored.
        if (holder != null && holder.itemViewType == 2) {
            itemTouchHelper.startDrag(holder)
        }
    }
}
