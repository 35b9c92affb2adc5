/*
 * Shows the user's skill cards in a vertical swipeable list where a card can be opened for
 * editing, deleted after a confirmation dialog, or dragged to a new place. The view model is
 * created first and feeds two LiveData streams: cardInfos replaces the whole list, and
 * deletedCardId removes one entry. onResume asks for a fresh fetch, so cards reload each time the
 * screen returns to the front. Drag moves swap items, renumber their sort values and hand the list
 * back to the view model, while swipe states resize the card in place. Permission results are
 * routed through InkePermission, and a denial shows a dialog about the record-voice permission.
 */
package com.quavatro.cyvozo.user.skill.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.toast.ToastManager
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.permission.InkePermission
import com.quavatro.cyvozo.common.plugin.model.CardInfo
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.mechanism.navigation.ActivityLauncher
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSkillEditClick
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.user.skill.adapter.BaseSwipeRecyclerAdapter
import com.quavatro.cyvozo.user.skill.adapter.SkillCardAdapter
import com.quavatro.cyvozo.user.skill.ui.RecordVoiceView
import com.quavatro.cyvozo.user.skill.ui.SwipeRecycleView
import com.quavatro.cyvozo.user.skill.viewmodel.SkillCertificationViewModel
import java.util.ArrayList
import java.util.Collections

@ActivityConfig(enabled = true)
class SkillCertificationActivity : CyvoZoBaseActivity(), InkePermission.PermissionCallbacks {
    companion object {
        /**
         * Opens this screen through ActivityLauncher; a null context does nothing.
         */
        fun start(context: Context?) {
            context?.let {
                ActivityLauncher.startActivity(
                    it,
                    Intent(it, SkillCertificationActivity::class.java)
                )
            }
        }
    }

    /**
     * Both stay null until onCreate runs, so every use goes through a safe call.
     */
    private var viewModel: SkillCertificationViewModel? = null
    private var adapter: SkillCardAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_skill_certification)
        findViewById<IkTitleBar>(R.id.titleBar).setNavListener {
            finish()
        }
        // Creates the view model and its observers before the adapter exists; replaceCards and
        // removeCard reach the adapter only through safe calls.
        observeViewModel()
        setupRecyclerView()
        currentView = findViewById<RecordVoiceView>(R.id.recordVoice)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so edits made in SkillEditActivity show up when the user comes
        // back here.
        viewModel?.fetchUserSkillCards()
    }

    private fun setupRecyclerView() {
        val layoutManager: LinearLayoutManager =
            object : LinearLayoutManager(this@SkillCertificationActivity) {
                // Turns off vertical scrolling for the list.
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        adapter = SkillCardAdapter(
            this@SkillCertificationActivity,
            findViewById(R.id.rlSkillCard)
        )
        findViewById<SwipeRecycleView>(R.id.rlSkillCard).setLayoutManager(layoutManager)
        adapter?.setOnSwipeViewClickListener(object : BaseSwipeRecyclerAdapter.SwipeViewClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Cards of view type 1 only show a toast and cannot be edited; any other type
                // opens the editor with that item and sends a click event carrying the card name.
                if (adapter?.getItemViewType(position) == 1) {
                    ToastManager.getInstance().showToast("技能卡审核中")
                } else {
                    SkillEditActivity.start(
                        this@SkillCertificationActivity,
                        adapter?.getItems()?.get(position)
                    )
                    val trackSkillEditClick = TrackSkillEditClick()
                    trackSkillEditClick.card_name = adapter?.getItems()?.get(position)?.name
                    Trackers.getInstance().sendTrackData(trackSkillEditClick)
                }
            }

            override fun onDeleteClick(view: View?, position: Int) {
                // Guards against a stale position: the dialog only appears when the index is
                // inside the current list.
                if (position >= 0 && position < (adapter?.getItems()?.size ?: 0)) {
                    IkAlertDialog.Builder(this@SkillCertificationActivity)
                        .setMessage(ContextUtils.getString(R.string.skill_card_confirm_delete))
                        .setNegativeButton(
                            ContextUtils.getString(R.string.global_cancel), null
                        )
                        .setPositiveButton(ContextUtils.getString(R.string.confirm_2)) { dialog: DialogInterface, _: Int ->
                            viewModel?.deleteCard(adapter?.getItems()?.get(position)?.id, position)
                            dialog.dismiss()
                        }.create().show()
                }
            }
        })
        findViewById<SwipeRecycleView>(R.id.rlSkillCard)
            .setOnItemStateChangedListener { viewHolder, state ->
                if (viewHolder is SkillCardAdapter.SkillCardHolder) {
                    // The card's size is read from its current layout, so each branch adjusts
                    // whatever size the card has now.
                    val width = viewHolder.itemView.findViewById<ConstraintLayout>(R.id.clSkillCard).width
                    val height = viewHolder.itemView.findViewById<ConstraintLayout>(R.id.clSkillCard).height
                    val heightAddition = DensityUtil.dp2px(this@SkillCertificationActivity, 9.5f)
                    val widthAddition = DensityUtil.dp2px(this@SkillCertificationActivity, 10f)
                    // State 2 widens the card by 10dp and makes it 9.5dp taller, and shrinks the
                    // end padding and the start spacer to 10dp; state 0 reverses both changes
                    // using 15dp. For example, at a density of 2 a 300px-wide card grows to 320px,
                    // then goes back to 300px. The two branches cancel out only when every state 0
                    // follows a state 2, and any other state leaves the layout as it is.
                    if (state != null && state == 2) {
                        viewHolder.itemView.setPadding(
                            0,
                            0,
                            DensityUtil.dp2px(this@SkillCertificationActivity, 10f), 0
                        )
                        viewHolder.itemView.findViewById<View>(R.id.start).layoutParams.width =
                            DensityUtil.dp2px(this@SkillCertificationActivity, 10f)
                        val layoutParams = RelativeLayout.LayoutParams(
                            width + widthAddition,
                            height + heightAddition
                        )
                        layoutParams.addRule(RelativeLayout.END_OF, com.cyvozo.gift.R.id.start)
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                        viewHolder.itemView.findViewById<ConstraintLayout>(R.id.clSkillCard)
                            .setLayoutParams(layoutParams)
                    } else if (state != null && state == 0) {
                        viewHolder.itemView.setPadding(
                            0, 0,
                            DensityUtil.dp2px(this@SkillCertificationActivity, 15f), 0
                        )
                        viewHolder.itemView.findViewById<View>(R.id.start).layoutParams.width =
                            DensityUtil.dp2px(this@SkillCertificationActivity, 15f)
                        val layoutParams = RelativeLayout.LayoutParams(
                            width - widthAddition,
                            height - heightAddition
                        )
                        layoutParams.addRule(RelativeLayout.END_OF, com.cyvozo.gift.R.id.start)
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                        viewHolder.itemView.findViewById<ConstraintLayout>(R.id.clSkillCard)
                            .setLayoutParams(layoutParams)
                    }
                }
            }
        findViewById<SwipeRecycleView>(R.id.rlSkillCard).setOnItemMoveListener { viewHolder, target ->
            if (target != null && target.itemViewType == 2) {
                // A missing source holder is treated as position 0.
                val fromPosition = viewHolder?.adapterPosition ?: 0
                val toPosition = target.getAdapterPosition()
                Collections.swap(
                    adapter?.getItems(),
                    fromPosition,
                    toPosition
                )
                adapter?.notifyItemMoved(fromPosition, toPosition)
                // Re-number sort values in descending order after the move
                adapter?.getItems()?.let {
                    val temp: MutableList<CardInfo> = ArrayList()
                    for (index in it.indices) {
                        // The top item gets the largest sort value and the last gets 1; with three
                        // cards the values are 3, 2, 1.
                        it[index].sort = it.size - index
                        temp.add(it[index])
                    }
                }
                // The whole reordered list is saved after every accepted move, not just the two
                // items that were swapped.
                viewModel?.saveCardInfos(adapter?.getItems())
                true
            } else {
                false
            }
        }
        findViewById<SwipeRecycleView>(R.id.rlSkillCard).adapter = adapter
    }

    private fun observeViewModel() {
        viewModel = ViewModelProviders.of(this).get(SkillCertificationViewModel::class.java)
        // Method references bind the observers to this activity's lifecycle, so updates stop once
        // it is destroyed.
        viewModel?.cardInfos?.observe(this, Observer(this::replaceCards))
        viewModel?.deletedCardId?.observe(this, Observer(this::removeCard))
    }

    /**
     * Treats the received value as a list index. It removes the card at that index and appends a
     * new CardInfo carrying only the same id and name, then redraws the whole list.
     */
    private fun removeCard(id: Int?) {
        if (id == null) return
        val cardInfo = CardInfo()
        cardInfo.id = adapter?.getItems()?.get(id)?.id
        cardInfo.name = adapter?.getItems()?.removeAt(id)?.name
        adapter?.getItems()?.add(cardInfo)
        adapter?.notifyDataSetChanged()
    }

    private fun replaceCards(cards: List<CardInfo>) {
        // Clears the list before adding the new cards, so repeated fetches never pile up
        // duplicates.
        adapter?.clearAll()
        adapter?.addItems(cards)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Granting needs no action here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Every denial shows the record-voice permission dialog, whatever the request code.
        PermissionHelper.showPermissionDialog(
            this,
            ContextUtils.getString(R.string.apply_for_record_voice_permission),
            "",
            true
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Forwards the system result to InkePermission, which reports back through the two
        // callbacks above because this activity is passed in.
        InkePermission.handleRequestResult(requestCode, permissions, grantResults, this)
    }
}
