/*
 * Shows a bottom-sheet list of room managers backed by RoomManagerStore's managerListData. Each
 * onStart re-registers the observer and then asks the store to load, and every emission rebuilds
 * the adapter from that snapshot; a null or empty list shows a notice instead. Tapping a row's
 * duty button opens ManagerDutyDialog for that manager with ClubManager's room id. Revoke only
 * asks the store to remove the manager, so the list changes only when the store emits again.
 * Launcher.show opens it from any context that resolves to a FragmentActivity.
 */
package com.quavatro.cyvozo.business.room

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.club.ClubManager
import com.quavatro.cyvozo.business.room.entity.ManagerListModel
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView

/**
 * description ： 设置管理的dialog
 */
class ManagersDialog : LeakDialogFragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_managers_bottom_sheet, null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return IkBottomSheetDialog(context)
    }

    override fun onStart() {
        super.onStart()
        //观察数据返回
        RoomManagerStore.getInstance().managerListData.removeObservers(this)
        RoomManagerStore.getInstance().managerListData.observe(this, Observer {
            // Shows either the list or the notice, never both.
            if(it==null || it.managers.isNullOrEmpty()){
                requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.no_manager_notice).visibility = View.VISIBLE
                return@Observer
            }
            requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.no_manager_notice).visibility = View.GONE
            // A fresh layout manager and adapter are set on every emission instead of updating the
            // existing adapter.
            requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = ManagerListAdapter(
                    it,
                    object : OptionCallback {
                        override fun onItemClick(position: Int) {
                            // it is the ManagerListModel from this emission, so position indexes
                            // the same snapshot the adapter is showing.
                            val uid = it.managers!![position].user.id
                            val dutyId = it.managers!![position].dutyId
                            val dutyList = it.duties
                            val clubId = ClubManager.getInstance().roomId
                            // When the fragment is detached, context is null and the tap does
                            // nothing.
                            context?.let { ctx ->
                                ManagerDutyDialog.showDialog(ctx,clubId, uid,dutyId,dutyList)
                            }
                        }

                        override fun onRevokeClick(position: Int) {
                            val manager = it.managers!![position]
                            // Nothing is removed locally; the row disappears only if the store
                            // emits an updated list.
                            RoomManagerStore.getInstance().removeManager(manager.user.id)
                        }
                    })
        })

        // Called after observe so the loaded result reaches the observer registered just above.
        RoomManagerStore.getInstance().loadManagers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Bound to one immutable snapshot per emission; rows are not added or removed in place.
     */
    private inner class ManagerListAdapter(
            private val managerList: ManagerListModel,
            private val optionCallback: OptionCallback
    ) : RecyclerView.Adapter<ManagerViewHolder>() {

        override fun onBindViewHolder(holder: ManagerViewHolder, position: Int) {
            val item = managerList.managers?.get(position)
            val dutyList = managerList.duties;
            // 取第一个与该管理员职责匹配的描述，没有则用默认提示
            val dutyTxt = dutyList?.firstOrNull {
                val mId = it.id
                item!=null && mId==item.dutyId
            }?.desc ?: "点击设置管理职责"
            // A null entry skips binding, leaving whatever the recycled row already showed.
            item?.let {
                holder.itemView.findViewById<AutoScaleDraweeView>(R.id.avatar).setImageURI(it.user.portrait)
                holder.itemView.findViewById<TextView>(R.id.nickName).text = it.user.nick
                holder.itemView.findViewById<TextView>(R.id.dutyDesc).text = dutyTxt
                holder.itemView.findViewById<TextView>(R.id.change_duty).setOnClickListener {
                    if (ClickUtils.isFastDoubleClick(it)) return@setOnClickListener
                    // Position is captured at bind time and passed straight to OptionCallback,
                    // which indexes the model by it.
                    optionCallback.onItemClick(position)
                }
                holder.itemView.findViewById<TextView>(R.id.revoke_button).setOnClickListener {
                    if (ClickUtils.isFastDoubleClick(it)) return@setOnClickListener
                    optionCallback.onRevokeClick(position)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManagerViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemView = inflater.inflate(R.layout.dialog_managers_list_item, parent, false)
            return ManagerViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            // Null managers gives zero rows, matching the empty-notice case in the observer.
            return managerList.managers?.size ?: 0
        }
    }

    private inner class ManagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    /**
     * Both methods receive adapter positions into the bound model's managers list.
     */
    private interface OptionCallback {
        fun onItemClick(position: Int)
        fun onRevokeClick(position: Int)
    }

    companion object Launcher {

        /**
         * Does nothing if no FragmentActivity can be found from the context.
         */
        fun show(context: Context) {
            findFragmentActivity(context)?.let {
                ManagersDialog().show(it.supportFragmentManager, "managers_dialog")
            }
        }
    }
}
