/*
 * Shows a bottom-sheet dialog with a live room's details: the creator's avatar, title and ID, the
 * room's hall grade with upgrade progress and rank, its group chat, its guild and its manager
 * list. The companion's show puts the live ID and creator flag into the fragment arguments.
 * onAttach reads them back and creates the InformationViewModel. onStart then observes two
 * sources, the view model's room data (bound by RoomInfoObserver) and the shared RoomManagerStore
 * manager list, and only after that requests both loads. The isCreator flag decides whether the
 * creator-only entries appear, and each setOnClickListener handler ignores fast repeat clicks
 * through ClickUtils.
 */
package com.quavatro.cyvozo.business.room.information

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.view.ProgressView
import com.quavatro.cyvozo.base.ui.view.TextViewWithoutPadding
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.groupchat.GroupChatLauncher
import com.quavatro.cyvozo.business.room.ManagersDialog
import com.quavatro.cyvozo.business.room.RoomManagerStore
import com.quavatro.cyvozo.business.room.information.entity.RoomInformationModel
import com.quavatro.cyvozo.business.room.information.viewmodel.InformationViewModel
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.network.H5Url
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRevenueClick
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.tracker.Trackers

class RoomInformationDialog : LeakDialogFragment() {

    companion object {
        /**
         * Does nothing when findFragmentActivity returns null, so no dialog appears for a context
         * it cannot resolve.
         */
        fun show(context: Context, liveId: String, isCreator: Boolean) {
            findFragmentActivity(context)?.let { activity ->
                val dialog = RoomInformationDialog()
                // These keys must match the ones read in onAttach; the arguments Bundle is
                // restored with the fragment, so the values outlive recreation.
                dialog.arguments = Bundle().apply {
                    putString("extra_live_id", liveId)
                    putBoolean("extra_is_creator", isCreator)
                }

                dialog.show(activity.supportFragmentManager, "room_info")
            }
        }

        /**
         * Grades 5 and above share the top icon, and 0 or any negative grade falls to the grade-0
         * icon; for example, grade 7 gives ic_hall_gradle_5 and grade -2 gives ic_hall_gradle_0.
         */
        fun getHallIcon(grade: Int): Int {
            return when {
                grade == 1 -> R.drawable.ic_hall_gradle_1
                grade == 2 -> R.drawable.ic_hall_gradle_2
                grade == 3 -> R.drawable.ic_hall_gradle_3
                grade == 4 -> R.drawable.ic_hall_gradle_4
                grade >= 5 -> R.drawable.ic_hall_gradle_5
                else -> R.drawable.ic_hall_gradle_0
            }
        }

        /**
         * Uses the same branches as getHallIcon so a grade's icon and label stay paired; change
         * both together when grades are added.
         */
        fun getHallName(grade: Int): String {
            return when {
                grade == 1 -> "新锐厅"
                grade == 2 -> "钻石厅"
                grade == 3 -> "星耀厅"
                grade == 4 -> "王牌厅"
                grade >= 5 -> "荣耀厅"
                else -> "普通厅"
            }
        }
    }

    private lateinit var viewModel: InformationViewModel

    /**
     * Keeps the empty default when the dialog has no arguments, and loadRoomInformation then
     * receives "".
     */
    private var liveId: String = ""
    private var isCreator: Boolean = false
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before onStart, so liveId and isCreator are already set when binding and loading
        // begin.
        arguments?.let {
            liveId = it.getString("extra_live_id", "")
            isCreator = it.getBoolean("extra_is_creator", false)
        }
        // ViewModelProvider(this) scopes the model to this dialog fragment rather than to the host
        // activity.
        viewModel = ViewModelProvider(this).get(InformationViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Replaces the default dialog with the bottom sheet; the view returned by onCreateView
        // becomes its content.
        return IkBottomSheetDialog(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with no parent, so the layout root's own layout params are not resolved against
        // a container.
        return inflater.inflate(R.layout.dialog_bottom_room_information, null)
    }

    /**
     * Binding is done here because the view exists by now, which every requireView lookup below
     * depends on.
     */
    override fun onStart() {
        super.onStart()

        // Only the room creator gets the entry that opens ManagersDialog; everyone else has it
        // removed from the layout.
        if (isCreator) {
            requireView().findViewById<TextView>(R.id.manager_edit_enter).let { view ->
                view.visibility = View.VISIBLE
                view.setOnClickListener { v ->
                    if (ClickUtils.isFastDoubleClick(v)) {
                        return@setOnClickListener
                    }

                    context?.let {
                        ManagersDialog.show(it)
                    }
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.manager_edit_enter).let { view ->
                view.visibility = View.GONE
            }
        }

        // Both observers are attached before the loads at the end of this method, so their results
        // reach the views.
        viewModel.liveData.observe(this, RoomInfoObserver(this))

        RoomManagerStore.getInstance().managerListData.observe(this, Observer { model ->
            if (model == null || model.managers.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.no_manager_notice).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.manager_list_recycler_view).visibility = View.GONE
            } else {
                // The elvis only satisfies the type; this branch is reached only with a non-empty
                // list.
                val list = model.managers ?: emptyList()
                requireView().findViewById<TextView>(R.id.no_manager_notice).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.manager_list_recycler_view).let { recycler ->
                    recycler.visibility = View.VISIBLE
                    recycler.layoutManager = LinearLayoutManager(requireContext())
                    // Each emission builds a new layout manager and adapter, replacing the
                    // previous ones.
                    recycler.adapter = InformationManagerAdapter(model, object : InformationManagerAdapter.ChatClickCallback {
                        override fun onChatClick(position: Int, itemId: Int) {
                            // itemId, not position, indexes the list captured from this emission;
                            // the adapter gets the whole model, so its ids must line up with
                            // model.managers.
                            val user = list[itemId].user
                            DMGT.startUserHome(requireActivity(), user.id, 1, false, false)
                        }
                    })
                }
            }
        })
        viewModel.loadRoomInformation(liveId)

        RoomManagerStore.getInstance().loadManagers()
    }

    /**
     * A rank below 1, including the 0 used for a null rank, hides the number and shows the
     * unranked label; rank 3 shows "3" followed by the rank suffix label.
     */
    private fun showRoomLevel(rank: Int) {
        if (rank < 1) {
            requireView().findViewById<TextView>(R.id.room_level_num).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.room_level_num_tile).text = "未上榜"
        } else {
            requireView().findViewById<TextView>(R.id.room_level_num).let { view ->
                view.visibility = View.VISIBLE
                view.text = "$rank"
            }
            requireView().findViewById<TextView>(R.id.room_level_num_tile).text = "名"
        }


    }

    /**
     * Runs its binding inside dialog.apply, so requireView, isCreator, requireContext and dismiss
     * all resolve against the dialog it holds.
     */
    private class RoomInfoObserver(private val dialog: RoomInformationDialog) : Observer<RoomInformationModel> {
        override fun onChanged(model: RoomInformationModel) {
            bindRoom(model)
        }

        fun bindRoom(model: RoomInformationModel) {
            dialog.apply {
                requireView().findViewById<AutoScaleDraweeView>(R.id.creator_avatar).setImageURI(model.creatorPortrait)
                requireView().findViewById<TextView>(R.id.room_title).text = model.name
                requireView().findViewById<TextViewWithoutPadding>(R.id.room_id).text = "ID:${model.showId}"
                // The revenue section shows only when revenue is non-null; otherwise the run
                // branch below hides the whole group.
                model.revenue?.let { revenue ->
                    requireView().findViewById<Group>(R.id.revenue_group).visibility = View.VISIBLE
                    requireView().findViewById<ProgressView>(R.id.room_level_upgrade_progress).let { view ->
                        // Scaled progress, clamped to [0, 1]
                        var progress = (revenue.progress ?: 0) * 0.25f
                        // For example, a progress of 2 becomes 0.5, 4 or more is capped at 1, a
                        // negative value becomes 0, and null counts as 0.
                        if (progress < 0) {
                            progress = 0f
                        }
                        if (progress > 1) {
                            progress = 1f
                        }
                        view.setProgress(progress)
                    }
                    requireView().findViewById<SimpleDraweeView>(R.id.icon_room_level).let { view ->
                        view.setActualImageResource(getHallIcon(revenue.grade ?: 0))
                    }
                    // A null grade falls back to 0 here and for the icon, giving the grade-0 icon
                    // and name together.
                    requireView().findViewById<TextView>(R.id.room_level_title).text = getHallName(revenue.grade ?: 0)
                    showRoomLevel(revenue.rank ?: 0)
                    requireView().findViewById<TextView>(R.id.hall_host_name).text = revenue.name
                    requireView().findViewById<TextView>(R.id.hall_host_name).let { view ->
                        view.setOnClickListener { v ->
                            if (ClickUtils.isFastDoubleClick(v)) {
                                return@setOnClickListener
                            }

                            // A null hostUid is passed as 0.
                            DMGT.startHallHostPage(requireContext(), revenue.hostUid ?: 0)

                        }

                    }

                    // The hall center entry is for the creator only: a tap opens the web page and
                    // then sends a revenue click event with type "yes".
                    if (isCreator) {
                        requireView().findViewById<TextView>(R.id.hall_enter).let { view ->
                            view.visibility = View.VISIBLE
                            view.setOnClickListener { v ->
                                if (ClickUtils.isFastDoubleClick(v)) {
                                    return@setOnClickListener
                                }

                                InKeWebActivity.openLink(context, WebKitParam("厅主中心", H5Url.HALL_CENTER.url).apply {
                                    from = "live"
                                })

                                Trackers.getInstance().sendTrackData(TrackRevenueClick().apply {
                                    type = "yes"
                                })
                            }
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.hall_enter).visibility = View.GONE
                    }
                } ?: kotlin.run {
                    // The let lambda above ends in Unit, not null, so this branch runs only when
                    // revenue itself is null.
                    requireView().findViewById<Group>(R.id.revenue_group).visibility = View.GONE
                }

                // These group-chat lookups use safe calls, so a layout without the views is
                // skipped; the group shows only when groupProfile is non-null.
                requireView().findViewById<Group>(R.id.groupChat_group)?.let {
                    it.visibility = model.groupProfile?.let {
                        View.VISIBLE
                    } ?: View.GONE
                }

                model.groupProfile?.let { groupProfile ->
                    requireView().findViewById<AutoScaleDraweeView>(R.id.group_head)?.setImageURI(groupProfile.backgroundUrl)
                    requireView().findViewById<TextView>(R.id.group_name)?.text = groupProfile.name
                    requireView().findViewById<TextView>(R.id.group_desc)?.text = groupProfile.description
                    // Shows membership as current members over capacity, for example "(12/50)".
                    requireView().findViewById<TextView>(R.id.group_num)?.text = "(${model.memberCount}/${groupProfile.scale})"
                    // exist == 1 picks the enter label; any other value, including 0, picks the
                    // join label.
                    requireView().findViewById<TextView>(R.id.group_action)?.text = if (model.exist == 1) {
                        "进入"
                    } else {
                        "加入"
                    }
                    requireView().findViewById<TextView>(R.id.group_action)?.setOnClickListener { v ->
                        if (ClickUtils.isFastDoubleClick(v)) {
                            return@setOnClickListener
                        }
                        // Hands the group ID, the current user ID and the "live_page" source to
                        // the launcher, then closes this dialog at once without waiting for the
                        // permission check.
                        GroupChatLauncher.checkPermissionAndEnter(requireContext(), groupProfile.id, UserManager.ins().getUid(), "live_page")
                        dismiss()
                    }
                }

                // The guild row follows the same pattern as revenue: shown with a name and entry
                // when guild is non-null, hidden by the run branch otherwise.
                model.guild?.let { info ->
                    requireView().findViewById<Group>(R.id.union_group).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.union_name).text = info.name
                    requireView().findViewById<TextView>(R.id.union_enter).setOnClickListener { v ->
                        if (ClickUtils.isFastDoubleClick(v)) {
                            return@setOnClickListener
                        }
                        // Unlike the group action, opening the guild page leaves this dialog open.
                        DMGT.startGuildPage(requireActivity(), info.id, "dialog")
                    }
                } ?: kotlin.run {
                    requireView().findViewById<Group>(R.id.union_group).visibility = View.GONE
                }
            }
        }
    }
}
