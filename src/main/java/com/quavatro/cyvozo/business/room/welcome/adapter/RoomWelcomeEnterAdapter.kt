/*
 * Shows a list of welcome strings in a RecyclerView and turns taps on them into calls to one
 * listener, which receives a dialog, an action type, an index and the text. The adapter's viewType
 * becomes each row's item view type. At bind time the holder reads that type to show or hide the
 * edit and delete icons. The same value decides whether tapping a row reports a selection. Delete
 * asks for confirmation and then reports action 3. Edit opens a non-cancelable dialog and forwards
 * the editor's actions, leaving dismissal to the listener.
 */
package com.quavatro.cyvozo.business.room.welcome.adapter

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.dialog.IkAlertDialog
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.room.welcome.ui.RoomWelcomeEnterEditView

class RoomWelcomeEnterAdapter(val context: Context?) : BaseRecyclerAdapter<String>(context) {

    /**
     * Action types seen here are 3 for a confirmed delete and 4 for a row tap; the edit dialog
     * passes its own non-zero types through unchanged.
     */
    private var onItemActionListener: ((dialog: DialogInterface?, actionType: Int?, index: Int?, text: String?) -> Unit)? = null
    var viewType: Int? = null

    fun setOnItemActionListener(listener: ((dialog: DialogInterface?, actionType: Int?, index: Int?, text: String?) -> Unit)?) {
        onItemActionListener = listener
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, index: Int) {
        @Suppress("UNCHECKED_CAST")
        val holder = viewHolder as BaseRecycleViewHolder<String>
        // The elvis operator binds tighter than the comparison, so a null list counts as size 0
        // and nothing is bound.
        if (index < 0 || index >= this.items?.size ?: 0) {
            return
        }

        val text = this.items[index]
        holder.bindData(text, index)

        // Each click lambda keeps the index from bind time, so the bounds are checked again at
        // click time.
        holder.itemView.findViewById<ImageView>(R.id.ivEdit).setOnClickListener {
            if (index < 0 || index >= items?.size ?: 0) {
                return@setOnClickListener
            }
            showEditDialog(items?.get(index), index)
        }

        holder.itemView.findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            IkAlertDialog.Builder(context)
                    .setMessage("确认删除该欢迎语吗")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确认") { dialog, _ ->
                        onItemActionListener?.invoke(null, 3, index, null)
                        dialog.dismiss()
                    }.show()
        }

        holder.itemView.setOnClickListener {
            if (index < 0 || index >= items?.size ?: 0) {
                return@setOnClickListener
            }
            // Row taps are reported only in mode 0, the mode whose rows hide the edit and delete
            // icons.
            if (viewType == 0) {
                onItemActionListener?.invoke(null, 4, index, items?.get(index))
            }
        }
    }

    override fun createItemHolder(parent: ViewGroup?, viewType: Int): BaseRecycleViewHolder<String> {
        return RoomWelcomeEnterHolder.Factory.createHolder(parent)
    }

    /**
     * When called with no arguments, the editor starts with null content and the listener later
     * gets a null index.
     */
    fun showEditDialog(content: String? = null, pos: Int? = null) {
        // The context must be non-null here, or the non-null assertion throws.
        val view = RoomWelcomeEnterEditView(context!!, content)
        val builder = IkAlertDialog.Builder(context)
                .setCustomView(view)
                .setCancelable(false)

        val dialog = builder.create()
        view.setOnClickListener { type, text ->
            when (type) {
                // type 0 closes the editor without reporting an action
                0 -> {
                    dialog?.dismiss()
                }
                else -> {
                    // The dialog is passed on because it cannot be cancelled; it stays open until
                    // the listener dismisses it.
                    onItemActionListener?.invoke(dialog, type, pos, text)
                }
            }
        }

        dialog.show()
    }

    override fun getItemViewType(position: Int): Int {
        // A null viewType falls back to 0.
        return viewType ?: 0
    }


    class RoomWelcomeEnterHolder(itemView: View) : BaseRecycleViewHolder<String>(itemView) {

        companion object Factory {
            fun createHolder(parent: ViewGroup?): RoomWelcomeEnterHolder {
                val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.recycle_item_welcome_text, parent, false)
                return RoomWelcomeEnterHolder(itemView)
            }
        }

        override fun bindData(text: String?, pos: Int) {
            itemView.findViewById<TextView>(R.id.content).text = text
            // itemViewType is the value from getItemViewType, so only adapter mode 1 shows the
            // edit and delete icons.
            val state = if (itemViewType == 1) View.VISIBLE else View.GONE
            itemView.findViewById<ImageView>(R.id.ivDelete).visibility = state
            itemView.findViewById<ImageView>(R.id.ivEdit).visibility = state
        }
    }
}
