/*
 * Shows a bottom sheet of quick phrases that are stored in MMKV as a JSON list of strings. It has
 * a browse mode (0), where tapping a phrase returns it and closes the sheet. Any other mode is
 * edit mode, with add, edit, delete and drag reordering. The adapter reports user actions to
 * AdapterActionCallback as integer codes. The callback changes adapter.items in place, notifies
 * the RecyclerView, refreshes the header views and writes the whole list back through persistList,
 * which then fires the list-changed listener. Mode switches reload the list from MMKV before
 * recomputing visibility. The companion helpers create the dialog, set both listeners and then
 * show it, and they require a FragmentActivity.
 */
package com.quavatro.cyvozo.business.imchat.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.galleza.common.ui.xui.view.XUIEditText
import com.google.gson.reflect.TypeToken
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.imchat.adapter.FastChatDialogAdapter
import com.quavatro.cyvozo.business.imchat.ui.view.FastChatEditView
import com.quavatro.cyvozo.business.imchat.ui.view.FastChatKeys
import com.quavatro.cyvozo.common.util.KeyboardUtils
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.json.Jsons
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHuntingManageClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHuntingOperateClick
import com.quavatro.cyvozo.tracker.Trackers
import com.tencent.mmkv.MMKV
import java.util.Collections

/**
 * 快捷语弹窗
 */
class FastChatDialog(private val context: Context?) : IkBottomSheetDialog(
    context,
    R.style.FastChatDialogStyle
), View.OnClickListener {
    /**
     * The default MMKV instance holds the list under FastChatKeys.getTextKey(); loadList and
     * persistList are its only readers and writers here.
     */
    private val mmkv =  MMKV.defaultMMKV()
    /**
     * Only action 2 calls this, and only while the adapter is in browse mode.
     */
    private var onItemSelectedListener: ((text: String) -> Unit)? = null
    /**
     * persistList fires this after every add, edit and delete, and after each single drag step.
     */
    private var onListChangedListener: (() -> Unit)? = null
    private var adapter: FastChatDialogAdapter? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * This is created at construction, so the adapter (wired in onCreate) and ConfirmClickListener
     * (through the outer dialog) reach the same instance.
     */
    private val adapterCallback = AdapterActionCallback()

    /**
     * 设置点击快捷语时的回调
     * @param onItemSelectedListener 点击快捷语时执行的回调，回传快捷语内容字符串，但仅在可点击模式下生效
     */
    public fun setOnItemSelectedListener(
        onItemSelectedListener: ((text: String) -> Unit)?
    ) {
        this.onItemSelectedListener = onItemSelectedListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 设置布局
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_fast_chat)
        // 设置高度
        window?.attributes?.let {
            it.height = com.zhpan.bannerview.transform.a_2.a(360)
        }
        // 设置背景透明度
        window?.setDimAmount(0.6f)

        // The action listener is set before the RecyclerView binds the adapter, so every item
        // interaction goes to adapterCallback.
        adapter = FastChatDialogAdapter().also {
            it.actionListener = adapterCallback
        }

        findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(getContext())
            it.adapter = adapter
        }
        // mCallBack is declared further down, but property initializers run at construction and
        // onCreate runs later, so it is already set here.
        itemTouchHelper = ItemTouchHelper(mCallBack)
        itemTouchHelper?.attachToRecyclerView(findViewById(R.id.recyclerView))
        // 初始为浏览模式
        switchMode(0)

        // All three header views share onClick, which dispatches on the view id.
        findViewById<TextView>(R.id.manager).setOnClickListener(this)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<ImageView>(R.id.add).setOnClickListener(this)
    }

    /**
     * 重新从MMKV读取快捷语列表，并更新UI
     */
    private fun reloadList(mode: Int) {
        // Clearing and refilling keeps the same list object, which the callback and the drag code
        // go on mutating in place.
        adapter?.items?.clear()
        adapter?.items?.addAll(loadList())
        // The adapter's mode is what action 2 checks to decide whether a tap selects a phrase.
        adapter?.mode = mode
        adapter?.notifyDataSetChanged()
    }

    /**
     * 根据快捷语列表是否为空和操作模式等维度的状态差异，配置窗口视图的可见性
     * @param mode 模式，0为浏览模式，非0为编辑模式
     */
    private fun updateViewVisibility(mode: Int) {
        // 如果快捷语列表为空，在浏览模式下显示无快捷语提示文本
        findViewById<TextView>(R.id.noFastChatNotice).visibility =
            if (adapter?.itemCount == 0 && mode == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // 仅在编辑模式下以及快捷语未达上限时显示“添加”按钮
        findViewById<ImageView>(R.id.add).visibility =
            if ((adapter?.itemCount ?: 0) >= 30 || mode == 0) {
                // The add button shows only in edit mode with fewer than 30 items. For example, at
                // 30 items it is hidden, and after one delete (29 items) updateViewVisibility(1)
                // shows it again.
                View.GONE
            } else {
                View.VISIBLE
            }
        // 非浏览模式下显示“返回”按钮
        findViewById<ImageView>(R.id.back).visibility =
            if (mode == 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
        // 浏览模式下显示“管理”文本
        findViewById<TextView>(R.id.manager).visibility =
            if (mode != 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
        // The title shows the item count, so it is refreshed on every visibility update.
        updateTitle()
    }

    /**
     * The stored JSON array is decoded with a TypeToken for List<String>, and its order is the
     * display order, with index 0 at the top.
     */
    private fun loadList(): List<String> {
        return Jsons.fromJson(
            mmkv.decodeString(FastChatKeys.getTextKey()),
            object: TypeToken<List<String>>(){}.type
        )
    }

    /**
     * 设置快捷语列表变更时的回调
     * @param onListChangedListener 当快捷语列表被变更时执行的回调
     */
    public fun setOnListChangedListener(onListChangedListener: (() -> Unit)?) {
        this.onListChangedListener = onListChangedListener
    }

    /**
     * The full list is serialized on every call, not just the change, and the listener runs after
     * the write, so it sees the new value.
     */
    private fun persistList(list: List<String>?) {
        mmkv.encode(FastChatKeys.getTextKey(), Jsons.toJson(list))
        onListChangedListener?.invoke()
    }

    /**
     * The reload must come first, because updateViewVisibility and updateTitle count the reloaded
     * items.
     */
    private fun switchMode(mode: Int) {
        reloadList(mode)
        updateViewVisibility(mode)
    }

    private fun updateTitle() {
        // For example, three items give "快捷语(3/30)". The 30 is the same cap that hides the add
        // button.
        findViewById<TextView>(R.id.title).text = "快捷语(${adapter?.itemCount ?: 0}/30)"
    }

    override fun onClick(v: View?) {
        // 响应点击
        when (v?.id) {
            R.id.manager -> {
                // 进入编辑模式
                switchMode(1)
                // The manage-click tracking event is sent after edit mode has been entered.
                Trackers.getInstance().sendTrackData(TrackHuntingManageClick())
            }
            R.id.back -> {
                // 返回浏览模式
                switchMode(0)
            }
            R.id.add -> {
                // 弹出新增对话框
                context?.let { ctx ->
                    val editView = FastChatEditView(ctx, null)
                    // The dialog is not cancelable, so only its two buttons close it, and both of
                    // them hide the keyboard first.
                    val dialog = IkAlertDialog.Builder(ctx)
                        .setTitle("新建快捷语")
                        .setCancelable(false)
                        .setCustomView(editView)
                        .setNegativeButton("取消", CancelClickListener(editView, this@FastChatDialog))
                        .setPositiveButton("确认", ConfirmClickListener(editView, this@FastChatDialog))
                        .create()
                    // The confirm button is enabled only while the text is non-empty. Its colour
                    // switches between the enabled and disabled values to match.
                    editView.setOnTextLengthChangeListener { text ->
                        val enabled = !text.isNullOrEmpty()
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).let {
                            it.isEnabled = enabled
                            it.setTextColor(
                                if (enabled) 0xFFFF6793.toInt() else 0xFFCCCCCC.toInt()
                            )
                        }
                    }
                    dialog.show()
                    // The button is disabled right after show, so confirm starts greyed out until
                    // the length listener sees text.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).let {
                        it.isEnabled = false
                        it.setTextColor(0xFFCCCCCC.toInt())
                    }
                }
                // The "add" event is sent whenever the add button is pressed, even if context is
                // null or the user cancels.
                Trackers.getInstance().sendTrackData(TrackHuntingOperateClick().also { it.manage_type = "add" })
            }
        }
    }

    /**
     * 快捷语弹窗中的项UI发起交互时，在本回调作出反应，完成实际的逻辑作业
     * @param action 操作码
     * @param holder 被操作的项对应ViewHolder实例
     * @param text 编辑模式下输出的内容字符串（仅在新增/修改操作时使用）
     */
    private inner class AdapterActionCallback : (Int, FastChatDialogAdapter.FastChatDialogHolder?, String?) -> Unit {
        /**
         * Implementing the function type lets the adapter call this object directly as its
         * actionListener.
         */
        override fun invoke(action: Int, holder: FastChatDialogAdapter.FastChatDialogHolder?, text: String?) {
            onAdapterAction(action, holder, text)
        }

        fun onAdapterAction(action: Int, holder: FastChatDialogAdapter.FastChatDialogHolder?, text: String?) {
            // ConfirmClickListener passes a null holder, which gives position 0. A view that is
            // not attached returns -1 from getChildAdapterPosition and is rejected below.
            var positionInRecyclerView = if (holder == null) {
                0
            } else {
                findViewById<RecyclerView>(R.id.recyclerView)?.getChildAdapterPosition(holder.itemView) ?: -1
            }
            // Add skips this check because its list may be empty. For example, with 0 items the
            // position is 0, and 0 >= 0 would otherwise abort the add.
            if ((positionInRecyclerView < 0 || positionInRecyclerView >= (adapter?.items?.size ?: 0)) &&
                        action != 5) {
                // 仅在position在边界内或为新增操作时继续，否则中止执行
                return
            }
            when (action) {
                5 -> {
                    // 新增
                    if (!text.isNullOrEmpty()) {
                        // New phrases go to the top, and the list scrolls to 0 so the new one is
                        // visible.
                        adapter?.items?.add(0, text)
                        adapter?.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
                        // 按编辑模式更新视图可见性
                        updateViewVisibility(1)
                        persistList(adapter?.items)
                    }
                }
                2 -> {
                    // 点击
                    if (adapter?.mode == 0) {
                        // 浏览模式下回传所点快捷语并关闭弹窗
                        onItemSelectedListener?.invoke(adapter?.items?.get(positionInRecyclerView) ?: "")
                        dismiss()
                    }
                }
                4 -> {
                    // 修改
                    if (!text.isNullOrEmpty()) {
                        // The replacement keeps the count unchanged, so a single-item notification
                        // is enough and the visibility and title are left as they are.
                        adapter?.items?.set(positionInRecyclerView, text)
                        adapter?.notifyItemChanged(positionInRecyclerView)
                        persistList(adapter?.items)
                    }
                }
                3 -> {
                    // 删除
                    adapter?.items?.removeAt(positionInRecyclerView)
                    // When one item remains after the removal the whole list is refreshed;
                    // otherwise only the removed row is animated out.
                    if (adapter?.itemCount == 1) {
                        adapter?.notifyDataSetChanged()
                    } else {
                        adapter?.notifyItemRemoved(positionInRecyclerView)
                    }
                    // 如果快捷语已经不满30条，立即支持打开快捷语窗口的add按钮，因此视图可见性需要更新
                    updateViewVisibility(1)
                    persistList(adapter?.items)
                    Trackers.getInstance().sendTrackData(TrackHuntingOperateClick().also { it.manage_type = "delete" })
                }
                6 -> {
                    // 拖拽手柄
                    findViewById<RecyclerView>(R.id.recyclerView)?.let {
                        // Long-press drag is disabled, so this handle action is the only way to
                        // start a drag.
                        it.findViewHolderForAdapterPosition(positionInRecyclerView)?.let {
                            itemTouchHelper?.startDrag(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only vertical dragging is allowed. The swipe directions are 0, so onSwiped never has work to
     * do.
     */
    private val mCallBack = object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
    ) {
        override fun onMove(
            recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // adapterPosition is read at each move step. Because every onMove call persists, one
            // drag can write the list and fire the listener several times.
            var fromPos = viewHolder.adapterPosition
            val toPos = target.adapterPosition
            val items = adapter?.items
            if (items == null) {
                return false
            }
            // 交换列表内容
            Collections.swap(items, fromPos, toPos)
            // 更新item交换
            adapter?.notifyItemMoved(fromPos, toPos)
            persistList(adapter?.items)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        /**
         * 当完成拖拽作业脱手时调用，这里发出埋点数据，记录快捷语排序动作
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // The "sort" event is sent each time a dragged item is released, after super has reset
            // the view.
            Trackers.getInstance().sendTrackData(TrackHuntingOperateClick().also { it.manage_type = "sort" })
        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }
        override fun onChildDraw(
            c: Canvas, recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float, actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            // While the item is being dragged, it is raised once to 0.01 above the highest
            // sibling. The original elevation is stored under the recyclerview library's own tag
            // id so the default clearView can restore it, and the tag being present stops the
            // raise from repeating on later frames.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isCurrentlyActive) {
                    var originalElevation = viewHolder.itemView.getTag(R.id.item_touch_helper_previous_elevation)
                    if (originalElevation == null) {
                        originalElevation = ViewCompat.getElevation(viewHolder.itemView)
                        val newElevation = (getMaxElevation(recyclerView, viewHolder.itemView) + 0.01f)
                        ViewCompat.setElevation(viewHolder.itemView, newElevation)
                        viewHolder.itemView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation)
                    }
                }
            }
            // The translation is applied directly instead of calling super, so the item follows
            // the finger by exactly dX and dY.
            viewHolder.itemView.translationX = dX
            viewHolder.itemView.translationY = dY
        }

        // This returns the highest elevation among the visible children other than the dragged
        // view, or 0 if there are none. For example, siblings at 2f and 4f give 4f, so the dragged
        // item gets 4.01f.
        private fun getMaxElevation(rv: RecyclerView, view: View): Float {
            var maxElevation = 0f
            val childCount = rv.childCount
            for (i in 0 until childCount) {
                val childView = rv.getChildAt(i)
                if (childView === view) {
                    continue
                }
                val elevation = ViewCompat.getElevation(childView)
                if (elevation > maxElevation) {
                    maxElevation = elevation
                }
            }
            return maxElevation
        }
    }

    /**
     * 处理弹起的对话框的确认按钮点击事件
     */
    private class ConfirmClickListener(
        private val view: FastChatEditView,
        private val dialog: FastChatDialog
    ) : DialogInterface.OnClickListener {
        /**
         * The keyboard is hidden first, then the text is sent as action 5 with a null holder. The
         * callback ignores null or empty text.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            KeyboardUtils.hideKeyboard(
                view.findViewById<XUIEditText>(R.id.etEdit),
                this@ConfirmClickListener.dialog.getContext()
            )
            this@ConfirmClickListener.dialog.adapterCallback.onAdapterAction(
                5, null, view.getText())
        }
    }

    /**
     * 处理弹起的对话框的取消按钮点击事件，隐藏键盘
     */
    private class CancelClickListener(
        private val view: FastChatEditView,
        private val dialog: FastChatDialog
    ) : DialogInterface.OnClickListener {
        /**
         * Cancel changes no data; it only hides the keyboard opened for the edit field.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            KeyboardUtils.hideKeyboard(
                view.findViewById<XUIEditText>(R.id.etEdit),
                this@CancelClickListener.dialog.getContext()
            )
        }
    }

    companion object {
        /**
         * A null activity shows nothing, and both listeners are set before show so onCreate's
         * first reload already has them.
         */
        fun show(context: FragmentActivity?, onItemSelectedListener: ((text: String) -> Unit)?,
                 onListChangedListener: (() -> Unit)?) {
            context?.let {
                FastChatDialog(it).also {
                    it.setOnItemSelectedListener(onItemSelectedListener)
                    it.setOnListChangedListener(onListChangedListener)
                    it.show()
                }
            }
        }

        fun showFromContext(
            context: Context?, onItemSelectedListener: ((text: String) -> Unit)?,
            onListChangedListener: (() -> Unit)?
        ) {
            // Only a FragmentActivity reached from the context opens the sheet. Anything else logs
            // a warning and shows nothing.
            val activity = context?.findFragmentActivity()
            if (activity is FragmentActivity) {
                show(activity, onItemSelectedListener, onListChangedListener)
            } else {
                AppLogger.warn("FastChatDialog：context is not FragmentActivity")
            }
        }
    }
}
