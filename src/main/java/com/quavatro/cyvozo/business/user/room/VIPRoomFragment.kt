/*
 * Lists a user's VIP rooms in a sectioned RecyclerView and sends an exposure event for the rooms
 * it shows. A VipRoomViewModel is obtained in onViewCreated, before any onResume can start a load.
 * Loads, always for the uid property, start on the first onResume, on pull-to-refresh and on a tap
 * of the error view. Each StateData the model emits goes to renderState, which switches between
 * spinner, list and error view. A non-null list goes to showList, which rebuilds the layout
 * manager, decoration and adapter and then tracks exposure.
 */
package com.quavatro.cyvozo.business.user.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.user.room.adapter.SectionDecoration
import com.quavatro.cyvozo.business.user.room.adapter.SectionDetector
import com.quavatro.cyvozo.business.user.room.adapter.VIPRoomAdapter
import com.quavatro.cyvozo.business.user.room.data.LiveItem
import com.quavatro.cyvozo.business.user.room.vm.StateData
import com.quavatro.cyvozo.business.user.room.vm.VipRoomViewModel
import com.quavatro.cyvozo.mechanism.track.codegen.TrackVipRoomExposure
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.tracker.Trackers
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.concurrent.atomic.AtomicBoolean

class VIPRoomFragment : Fragment() {

    /**
     * compareAndSet flips this once, so only the first onResume loads. Later resumes keep the
     * current state until the user refreshes or taps the error view.
     */
    private val initialLoad = AtomicBoolean(true)
    /**
     * This is true until a list has been shown and becomes true again after an error. It means
     * only the first load, or a load after a failure, shows the full-screen spinner.
     */
    private var showLoading: Boolean = true
    private lateinit var viewModel: VipRoomViewModel

    /**
     * Whose VIP rooms are listed: the "uid" argument (UserVipRoomActivity), else the signed-in user.
     */
    private val uid: Int
        get() = arguments?.getInt("uid", UserManager.ins().id) ?: UserManager.ins().id

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_mine_rooms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(VipRoomViewModel::class.java)
        requireView().findViewById<TextView>(R.id.error_view).setOnClickListener {
            if (ClickUtils.isFastDoubleClick(it)) {
                return@setOnClickListener
            }
            viewModel.loadMineVipRooms(uid)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(OnRefreshListener { refreshLayout ->
            viewModel.loadMineVipRooms(uid)
        })

        // Because the observer is tied to viewLifecycleOwner, it is removed when the view is
        // destroyed, and requireView inside renderState only runs while a view exists.
        viewModel.state.observe(viewLifecycleOwner, Observer { data -> renderState(data) })
    }

    override fun onResume() {
        super.onResume()
        if (initialLoad.compareAndSet(true, false)) {
            viewModel.loadMineVipRooms(uid)
        }
    }

    private fun renderState(data: StateData) {
        // When loading is true but showLoading is false, as in a refresh after a successful load,
        // this branch is skipped and the state falls through to the data and error checks.
        if (data.loading && showLoading) {
            requireView().findViewById<ProgressBar>(R.id.loading_view).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.error_view).visibility = View.GONE
        } else if (data.data != null) {
            requireView().findViewById<ProgressBar>(R.id.loading_view).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).visibility = View.VISIBLE
            showLoading = false
            showList(data.data!!)
        } else if (data.error) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            showLoading = true
            requireView().findViewById<ProgressBar>(R.id.loading_view).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.error_view).visibility = View.VISIBLE
        }
    }

    private fun showList(data: List<LiveItem>) {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                LinearLayoutManager(context)
        // The old decoration is removed before a new one is added. Without this, each reload would
        // stack another set of section headers.
        if (sectionDecoration != null) {
            requireView().findViewById<RecyclerView>(R.id.recycler_view)
                    .removeItemDecoration(sectionDecoration!!)
        }

        initDecoration()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(sectionDecoration!!)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = VIPRoomAdapter(data)
        trackExposure(data)
    }

    private var sectionDecoration: SectionDecoration? = null

    private fun initDecoration() {
        sectionDecoration = SectionDecoration(SectionProvider())
    }

    class SectionProvider : SectionDetector {

        override fun isSectionHead(position: Int): Boolean {
            // Only the first two positions get headers. Position 0 gets the created-room title and
            // position 1 gets the VIP-level title.
            return position == 0 || position == 1
        }

        override fun getSectionTitle(position: Int): String {
            return if (position == 0) "我创建的房间" else "我有VIP等级的房间"
        }

    }

    private fun trackExposure(data: List<LiveItem>) {
        // Only rooms with a non-empty liveId and a non-null creator are reported, which is why
        // creator!! below cannot throw.
        val liveData = data.filter { !it.liveId.isNullOrEmpty() && it.creator != null }.map {
            TrackVipRoomExposure.LiveData().apply {
                live_id = it.liveId
                live_uid = it.creator!!.id.toString()
                // This is the signed-in user's uid from UserManager, not the uid property whose
                // rooms are listed.
                obj_uid = UserManager.ins().uid.toString()
                vip_level = it.vipLevel.toString()
                // indexOf searches the unfiltered data by equality, so the first list item is
                // tagged "my" even if other items were filtered out. For example, items [A, B, C]
                // tag A as "my" and B and C as "vip".
                live_type = if (data.indexOf(it) == 0) "my" else "vip"
            }
        }

        // If filtering leaves no rooms, no event is sent.
        if (liveData.isNotEmpty()) {
            val track = TrackVipRoomExposure().apply { infos = liveData }
            Trackers.getInstance().sendTrackData(track)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
