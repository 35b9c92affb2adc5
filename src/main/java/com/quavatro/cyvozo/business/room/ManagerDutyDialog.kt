/*
 * Shows a dialog that lists room manager duties in a two-column grid and lets the user pick one.
 * Either companion entry point checks the duty list, packs everything into arguments and shows the
 * fragment. onAttach unpacks those arguments into fields. Each onStart builds the grid and the
 * commit button. The adapter reports each tap through a callback, which updates mCheckedId and
 * enables commit only when the id belongs to a listed duty. On commit, a changed choice calls
 * changeRole in mode 0 or addManager otherwise, and the dialog is then dismissed.
 */
package com.quavatro.cyvozo.business.room

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.LeakDialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.widget.GridItemDecoration
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.room.entity.DutyModel
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.logger.AppLogger
import kotlinx.android.synthetic.main.dialog_managers_duties.*
import kotlinx.android.synthetic.main.dialog_managers_duty_item.view.*
import kotlin.properties.Delegates

/**
 * 管理员职责选择对话框
 */
open class ManagerDutyDialog : LeakDialogFragment() {

    private var liveId: String = ""
    /**
     * notNull delegates throw if read before they are set, and onAttach sets them only when
     * arguments exist.
     */
    private var mUserId: Int by Delegates.notNull()
    /**
     * Holds the selection the dialog opened with; commit compares against it to skip requests that
     * change nothing.
     */
    private var mOriginalCheckedId: Int by Delegates.notNull()
    private var mCheckedId: Int by Delegates.notNull()
    /**
     * Filled in onAttach; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mDuties: Array<DutyModel>

    /** 模式 0-默认 1-委任管理员选择角色 */
    private var mode = 0

    companion object {
        private const val EXTRA_LIVE_ID = "extra_live_id"
        private const val EXTRA_USER_ID = "extra_user_id"
        private const val EXTRA_CHECKED_DUTY_ID = "extra_checked_duty_id"
        private const val EXTRA_CHECKED_DUTIES = "extra_duties"
        private const val EXTRA_MODE = "extra_mode"

        private const val TAG = "Manager_duty_selector"

        /**
         * Used when the arguments hold no duty array, so the grid shows no rows and commit stays
         * disabled.
         */
        private val EMPTY_DUTIES = arrayOf<DutyModel>()

        /**
         * 打开管理员职责选择对话框
         *
         * @param context 上下文context
         * @param liveId  直播id
         * @param userId  待设置的用户id
         * @param checkedId  选中的职责id
         * @param duties  职责列表
         */
        fun showDialog(context: Context, liveId: String, userId: Int, checkedId: Int, duties: List<DutyModel>?) {
            // A null or empty list shows a toast and opens nothing, so the dialog never starts
            // without duties.
            if (duties == null || duties.isEmpty()) {
                ToastUtils.show("操作异常，职责信息为空！需退出房间重试")
                return
            }
            val activity = context.findFragmentActivity()
            // No FragmentActivity, or one that is finishing, means there is nothing to show the
            // dialog on, so it returns without any message.
            if (activity == null || activity.isFinishing) {
                return
            }
            val fragment = ManagerDutyDialog()
            val args = Bundle()
            args.putString(EXTRA_LIVE_ID, liveId)
            args.putInt(EXTRA_USER_ID, userId)
            args.putInt(EXTRA_CHECKED_DUTY_ID, checkedId)
            // putParcelableArray needs a typed array, so the list is copied into one.
            args.putParcelableArray(EXTRA_CHECKED_DUTIES, duties.toTypedArray())
            fragment.arguments = args
            val fm = activity.supportFragmentManager
            fragment.show(fm, TAG)
        }

        /**
         * 打开委任管理员职责选择对话框，该模式不选中默认职责
         *
         * @param context 上下文context
         * @param liveId  直播id
         * @param userId  待设置的用户id
         * @param duties  职责列表
         */
        fun showDialogInMode(context: Context, liveId: String, userId: Int, duties: List<DutyModel>?) {
            if (duties == null || duties.isEmpty()) {
                ToastUtils.show("操作异常，职责信息为空！需退出房间重试")
                return
            }
            val activity = context.findFragmentActivity()
            if (activity == null || activity.isFinishing) {
                return
            }
            val fragment = ManagerDutyDialog()
            val args = Bundle()
            args.putString(EXTRA_LIVE_ID, liveId)
            args.putInt(EXTRA_USER_ID, userId)
            // Using -1 as the starting selection means that, unless some duty has id -1, no row is
            // checked and commit stays disabled until the user taps a duty.
            args.putInt(EXTRA_CHECKED_DUTY_ID, -1)
            args.putInt(EXTRA_MODE, 1)
            args.putParcelableArray(EXTRA_CHECKED_DUTIES, duties.toTypedArray())
            fragment.arguments = args
            val fm = activity.supportFragmentManager
            fragment.show(fm, TAG)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fields are read here so they are ready before onStart builds the grid from them.
        arguments?.let {
            liveId = it.getString(EXTRA_LIVE_ID, "")
            mUserId = it.getInt(EXTRA_USER_ID, 0)
            mOriginalCheckedId = it.getInt(EXTRA_CHECKED_DUTY_ID, 0)
            mDuties = (it.getParcelableArray(EXTRA_CHECKED_DUTIES) ?: EMPTY_DUTIES) as Array<DutyModel>
            mode = it.getInt(EXTRA_MODE, 0)
            // The two start out equal, so committing without a tap counts as no change.
            mCheckedId = mOriginalCheckedId
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog_Dim)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_managers_duties, null)
    }

    override fun onStart() {
        super.onStart()
        recycler_view.layoutManager = GridLayoutManager(context, 2)
        // onStart can run many times; without this check a new spacing decoration would stack up
        // on every restart.
        if (recycler_view.itemDecorationCount == 0) {
            recycler_view.addItemDecoration(GridItemDecoration(2, 10, 10))
        }
        // The adapter is rebuilt with the current mCheckedId, so a selection made earlier survives
        // a stop and start.
        recycler_view.adapter = DutyAdapter(mCheckedId, mDuties) {
            updateCommitState(it)
        }
        commit_btn.setOnClickListener {
            if (ClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            // For example, opened on duty 3, the user taps 5 and then 3 again: the ids match, so
            // only a log line is written and no request is sent.
            if (mCheckedId == mOriginalCheckedId) {
                AppLogger.info("管理员设置：没有改变管理员职责")
            } else {
                if (mode == 0) {
                    RoomManagerStore.getInstance().changeRole(mUserId, mCheckedId)
                } else {
                    RoomManagerStore.getInstance().addManager(mUserId, mCheckedId)
                }
            }
            // The dialog closes whether or not a request was made.
            dismiss()
        }
        // Sets the first enabled state; in mode 1, -1 matches no duty, so the button starts
        // disabled.
        updateCommitState(mCheckedId)
    }

    /**
     * Records every tapped id, even one not in the list, but enables commit only for an id that
     * some duty has.
     */
    private fun updateCommitState(id: Int) {
        val find = mDuties.any { it.id == id }
        mCheckedId = id
        commit_btn.isEnabled = find
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class DutyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Keeps its own copy of the checked id for drawing rows; the callback keeps the dialog's copy
     * in step with it.
     */
    private inner class DutyAdapter(
        private var checkedId: Int,
        private val duties: Array<DutyModel>,
        private val onItemSelected: (checkedId: Int) -> Unit
    ) : RecyclerView.Adapter<DutyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DutyViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.dialog_managers_duty_item, parent, false)
            return DutyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return duties.size
        }

        override fun onBindViewHolder(holder: DutyViewHolder, position: Int) {
            val item = duties[position]
            holder.itemView.item.text = item.desc
            // Only the row whose id equals checkedId is shown as checked, so at most one row is
            // checked unless duties share an id.
            holder.itemView.item.isChecked = item.id == checkedId
            holder.itemView.setOnClickListener {
                if (ClickUtils.isFastClick(it)) {
                    return@setOnClickListener
                }
                // The dialog is told first, then the local id changes and notifyDataSetChanged
                // rebinds every row, which moves the check mark from the old row to the new one.
                onItemSelected(item.id)
                checkedId = item.id
                notifyDataSetChanged()
            }
        }
    }


}
