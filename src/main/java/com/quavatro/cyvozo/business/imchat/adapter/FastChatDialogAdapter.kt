/*
 * Backs a RecyclerView of quick-reply strings held in items, where mode 1 reveals the remove, edit
 * and drag controls on each row. Row interactions are not handled here but forwarded through
 * actionListener as integer codes: 2 for a row tap, 3 for remove, 6 for a long press on the drag
 * handle and 4 for a confirmed edit with its text. Editing opens a dialog around FastChatEditView
 * whose confirm button is enabled only while the text is non-empty. Callers own items and must
 * notify the adapter after changing it.
 */
package com.quavatro.cyvozo.business.imchat.adapter

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.xui.view.XUIEditText
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.imchat.ui.view.FastChatEditView
import com.quavatro.cyvozo.common.util.KeyboardUtils
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHuntingOperateClick
import com.quavatro.cyvozo.tracker.Trackers

class FastChatDialogAdapter @JvmOverloads constructor(
    var mode: Int = 0
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = mutableListOf<String>()

    /**
     * Receives the action code, the holder that raised it and, only for code 4, the new text; the
     * other codes pass null.
     */
    var actionListener: ((Int, FastChatDialogHolder, String?) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    /**
     * viewType is ignored, so every row uses the same item_fast_chat_dialog layout.
     */
    fun createHolder(parent: ViewGroup, viewType: Int): FastChatDialogHolder {
        return FastChatDialogHolder.create(parent)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as FastChatDialogHolder, position)
    }

    fun bindHolder(holder: FastChatDialogHolder, position: Int) {
        // Out-of-range positions and empty strings bind nothing: no listeners are set and
        // holder.bind is not called.
        if (position >= items.size || position < 0) {
            return
        }
        val item = items[position]
        if (item.isEmpty()) {
            return
        }
        holder.itemView.setOnClickListener { actionListener?.invoke(2, holder, null) }
        holder.itemView.findViewById<ImageView>(R.id.remove)
            .setOnClickListener { actionListener?.invoke(3, holder, null) }
        holder.itemView.findViewById<ImageView>(R.id.drag)
            .setOnLongClickListener { actionListener?.invoke(6, holder, null);false }
        holder.itemView.findViewById<ImageView>(R.id.edit).setOnClickListener {
            if (position > items.size || position < 0) {
                return@setOnClickListener
            }
            val v = FastChatEditView(holder.itemView.context, item)
            val dialog = IkAlertDialog.Builder(holder.itemView.context)
                .setTitle("编辑快捷语")
                .setCancelable(false)
                .setCustomView(v)
                .setNegativeButton("取消") { _, _ ->
                    KeyboardUtils.hideKeyboard(
                        v.findViewById<XUIEditText>(R.id.etEdit),
                        holder.itemView.context
                    )
                }
                .setPositiveButton("确认") { _, _ ->
                    KeyboardUtils.hideKeyboard(
                        v.findViewById<XUIEditText>(R.id.etEdit),
                        holder.itemView.context
                    )
                    actionListener?.invoke(4, holder, v.getText())
                }
                .create()
            // Registered after create so the lambda can reach the dialog's positive button; a null
            // text disables it just like an empty one.
            v.setOnTextLengthChangeListener {
                val btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                val isEnable = !it.isNullOrEmpty()
                btn.isEnabled = isEnable
                // These ARGB literals exceed Int range and are Longs, so toInt keeps their bit
                // pattern as a color int.
                btn.setTextColor(if (isEnable) 0xffff6793.toInt() else 0xffcccccc.toInt())
            }
            dialog.show()

            // Tracked as soon as the dialog opens, before the user confirms or cancels.
            Trackers.getInstance().sendTrackData(TrackHuntingOperateClick().apply {
                manage_type = "edit"
            })
        }
        // Drag is allowed only with more than one item: with 2 items in mode 1 both rows show
        // handles, while a single item never does.
        holder.bind(item, mode, itemCount != 1)
    }

    class FastChatDialogHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: String, mode: Int, canDrag: Boolean) {
            if (item.isEmpty()) {
                return
            }
            itemView.findViewById<ImageView>(R.id.remove).isVisible = mode == 1
            itemView.findViewById<ImageView>(R.id.edit).isVisible = mode == 1
            itemView.findViewById<ImageView>(R.id.drag).isVisible = canDrag && (mode == 1)
            itemView.findViewById<TextView>(R.id.fastChatTxt).text = item
        }

        companion object {
            fun create(parent: ViewGroup): FastChatDialogHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                return FastChatDialogHolder(
                    layoutInflater.inflate(
                        R.layout.item_fast_chat_dialog,
                        parent,
                        false
                    )
                )
            }
        }
    }

}
