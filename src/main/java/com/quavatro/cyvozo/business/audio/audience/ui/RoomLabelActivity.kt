/*
 * Shows the room labels as a vertical list and lets the user pick one. The view model loads the
 * labels, which then replace the adapter's items. A tap on an unselected item asks the view model
 * to update the label. Only after that call succeeds does selectedSignId fire and the check marks
 * move.
 */
package com.quavatro.cyvozo.business.audio.audience.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.audio.audience.ui.adapter.RoomLabelAdapter
import com.quavatro.cyvozo.business.audio.audience.ui.entity.RoomLabelModel
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.utils.dpToPx

@ActivityConfig(immersive = true, lightStatusBar = true, fitsSystemWindows = true)
class RoomLabelActivity : CyvoZoBaseActivity() {

    private lateinit var adapter: RoomLabelAdapter
    private lateinit var viewModel: RoomLabelViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_label)
        findViewById<IkTitleBar>(R.id.titleBar).setNavListener {
            onBackPressed()
        }
        adapter = RoomLabelAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@RoomLabelActivity.adapter
            layoutManager = LinearLayoutManager(this@RoomLabelActivity)
            // Adds 9dp of space above every item, the first one included.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    outRect.set(0, 9.dpToPx(), 0, 0)
                }
            })
        }

        // Taps on the label that is already selected are ignored, so no update request is sent for
        // it. The lambda reads viewModel only when it runs, and by then viewModel has been
        // assigned below.
        adapter.setOnItemClick {
            if (it.select) {
                return@setOnItemClick
            }
            viewModel.updateRoomLabel(it.id)
        }

        viewModel = ViewModelProvider(this).get(RoomLabelViewModel::class.java)
        viewModel.labels.observe(this, {
            applyLabels(it)
        })
        viewModel.selectedSignId.observe(this, {
            updateCheckedState(it)
        })
        // Runs after both observers are attached, so the loaded labels reach applyLabels.
        viewModel.loadLabels()
    }

    /**
     * Replaces the whole list, so any earlier items and their selection flags are dropped.
     */
    private fun applyLabels(list: List<RoomLabelModel>) {
        adapter.items.clear()
        adapter.items.addAll(list)
        adapter.notifyDataSetChanged()
    }

    private fun updateCheckedState(id: Int) {
        for (model in adapter.items) {
            // Exactly the items whose id equals the confirmed id become selected. The payload lets
            // the bind step refresh only the check state instead of rebinding the whole row.
            model.select = id == model.id
        }
        adapter.notifyItemRangeChanged(
            0,
            adapter.itemCount,
            "updateCheck"
        )
    }
}
