/*
 * Shows a one-time dialog that explains friendship levels by loading them through
 * FriendshipLevelViewModel and listing stranger-type and friend-type levels in two horizontal
 * lists. showIfNeeded opens it only while a boolean preference (default true) is still true, and
 * onDetach sets that preference to false, so after the first detach it is no longer shown. Loading
 * starts in onStart, and again when the error text is tapped. The observer set up in
 * onActivityCreated switches between the loading, content and error views according to each state
 * it receives. A successful result goes to bindLevels, which gives each list its own
 * LevelListAdapter, and LevelViewHolder draws each row.
 */
package com.quavatro.cyvozo.business.imchat.dialog

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper
import com.quavatro.cyvozo.business.imchat.model.FriendshipLevelModel
import com.quavatro.cyvozo.business.imchat.model.FriendshipLevelTypeModel
import com.quavatro.cyvozo.business.imchat.viewmodel.FriendshipLevelViewModel
import com.quavatro.cyvozo.common.widget.campaign.bottompanel.ScreenUtils

class FriendshipLevelDialog : LeakDialogFragment(), View.OnClickListener {

    companion object {

        // Shown only while the preference flag is set; the flag is cleared in onDetach
        fun showIfNeeded(fragmentManager: FragmentManager) {
            // Same key as the dialog tag and as the flag cleared in onDetach; the default of true
            // means a user who has never had the dialog detached gets it.
            val param = PreferenceHelper.getBooleanPreference("3.1_show_user_relationship_level_presentation", true)
            val enabled = param.get()
            if (enabled) {
                val dialog = FriendshipLevelDialog()
                dialog.show(fragmentManager, "3.1_show_user_relationship_level_presentation")

            }

        }
    }

    /**
     * Shared by both lists: every item gets a fixed 25dp left inset, so items sit 25dp apart and
     * the first item is also inset from the list edge.
     */
    private val recyclerViewItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.layoutManager?.getPosition(view)
            // With no adapter attached yet, no inset is added.
            parent.adapter ?: return
            val leftOffset = ScreenUtils.dpToPx(25)
            outRect.left = leftOffset
        }
    }

    /**
     * A getter, so each use asks ViewModelProvider again; the provider returns the same instance
     * scoped to this fragment, so loadData and the observer work with one view model.
     */
    private val viewModel: FriendshipLevelViewModel
        get() =
            ViewModelProvider(this).get(FriendshipLevelViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, for the no-title transparent
        // theme to take effect.
        setStyle(
            DialogFragment.STYLE_NO_TITLE,
            R.style.TransparentBackgroundDialogStyle
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_im_user_relationship_level,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.relationship_level_button).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.relationship_level_load_error_view)
            .setOnClickListener(this)
        // Both lists scroll horizontally; bindLevels puts the stranger levels in list one and the
        // friend levels in list two.
        requireView().findViewById<RecyclerView>(R.id.relationship_level_item_one_list).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.relationship_level_item_two_list).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.relationship_level_item_one_list)
            .addItemDecoration(recyclerViewItemDecoration)
        requireView().findViewById<RecyclerView>(R.id.relationship_level_item_two_list)
            .addItemDecoration(recyclerViewItemDecoration)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing with viewLifecycleOwner ties the observer to the view, so it stops when the
        // view is destroyed and requireView is never reached without a view.
        viewModel.stateLiveData.observe(viewLifecycleOwner, Observer { state ->
            if (state.loading) {
                requireView().findViewById<FrameLayout>(R.id.relationship_level_loading_area)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<ProgressBar>(R.id.relationship_level_loading_view)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.relationship_level_load_error_view)
                    .setVisibility(View.GONE)
            } else if (state.isLoadSucceed) {
                // A success state with a null result still reveals the content area; the lists
                // just get no new adapters.
                state.result?.let {
                    bindLevels(it)
                }
                requireView().findViewById<ConstraintLayout>(R.id.relationship_level_content_area)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<FrameLayout>(R.id.relationship_level_loading_area)
                    .setVisibility(View.GONE)
                requireView().findViewById<ProgressBar>(R.id.relationship_level_loading_view)
                    .setVisibility(View.GONE)
            } else {
                // On failure, the error message (if any) is shown as a toast, the spinner is
                // hidden and the error text is shown. The loading area keeps its current
                // visibility, and tapping the error text calls loadData again.
                state.error?.let {
                    ToastUtils.show(it)
                }
                requireView().findViewById<ProgressBar>(R.id.relationship_level_loading_view)
                    .setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.relationship_level_load_error_view)
                    .setVisibility(View.VISIBLE)
            }
        })
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so the levels are fetched again each time the dialog comes back to
        // the foreground, not only when it is first shown.
        loadData()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared however the dialog ends, whether by the button, by cancel or after a failed
        // load, so showIfNeeded will not open it again.
        val param = PreferenceHelper.getBooleanPreference("3.1_show_user_relationship_level_presentation", true)
        param.set(false)
    }

    private fun loadData() {
        viewModel.loadFriendshipLevel()

    }

    /**
     * Both adapters are replaced on each successful state, so repeated loads rebuild the lists
     * rather than update them.
     */
    private fun bindLevels(models: FriendshipLevelTypeModel) {
        requireView().findViewById<RecyclerView>(R.id.relationship_level_item_one_list)
            .adapter = LevelListAdapter(models.strangerType)
        requireView().findViewById<RecyclerView>(R.id.relationship_level_item_two_list)
            .adapter = LevelListAdapter(models.friendType)
    }

    override fun onClick(v: View?) {
        // Compares the clicked view with the views found by id; a view that matches neither is
        // ignored.
        if (v == view?.findViewById<Button>(R.id.relationship_level_button)) {
            dismiss()
        } else if (v == view?.findViewById<TextView>(R.id.relationship_level_load_error_view)) {
            loadData()
        }
    }

    /**
     * Keeps the list it is given; rows map one to one onto data positions.
     */
    inner class LevelListAdapter(
        private val data: ArrayList<FriendshipLevelModel>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return createLevelViewHolder(parent, viewType)
        }

        fun createLevelViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LevelViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.recycler_item_relationship_level_desc,
                parent,
                false
            )
            return LevelViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only creates LevelViewHolder instances.
            bindLevelViewHolder(holder as LevelViewHolder, position)
        }

        fun bindLevelViewHolder(holder: LevelViewHolder, position: Int) {
            holder.bind(data[position], position)
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    inner class LevelViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(model: FriendshipLevelModel, position: Int) {
            itemView.findViewById<SimpleDraweeView>(R.id.level_icon).setImageURI(model.url)
            itemView.findViewById<TextView>(R.id.level_name).text = model.name
            // The day count is placed into a fixed Chinese template; for example, day 30 gives
            // "超过30天获得".
            itemView.findViewById<TextView>(R.id.level_condition).text = "超过${model.day}天获得"
        }
    }


}
