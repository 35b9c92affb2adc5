/*
 * Shows a user's honor cards in a 4-column grid. start passes the uid in as an extra. onCreate
 * wires the title bar, the adapter, the RecyclerView and the ViewModel observer, then asks the
 * ViewModel to load cards for that uid. Each LiveData update replaces the adapter's list in place.
 * Tapping a card opens a dialog from the card's link and sends a click event. Scroll-state changes
 * send "play" or "stop" payloads to the visible items. onDestroy removes the scroll listener and
 * the observers and closes any open dialog.
 */
package com.galleza.honor

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.widget.IkTitleBar
import com.galleza.honor.adapter.HonorCardNoAcquireAdapter
import com.galleza.honor.model.HonorCardModel
import com.galleza.honor.viewmodel.HonorCardNoAcquireViewModel
import com.wellara.chorus.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHonorCardClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUcHonorCardUnobtainShow
import com.quavatro.cyvozo.tracker.Trackers

@ActivityConfig(transparentStatusBar = true, lightStatusBar = true, fitsSystemWindows = true)
class HonorCardNoAcquireActivity : CyvoZoBaseActivity() {

    companion object {
        fun start(context: Context, uid: Int) {
            val intent = Intent(context, HonorCardNoAcquireActivity::class.java)
            // Read back in onCreate under the same key, with 0 as the default.
            intent.putExtra("USER_UID", uid)
            ActivityLauncher.startActivity(context, intent)
        }
    }

    private var adapter: HonorCardNoAcquireAdapter? = null
    private var viewModel: HonorCardNoAcquireViewModel? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Null if the activity has no extras; set in onCreate after the click listener is registered
     * but before any tap can reach it.
     */
    private var userUid: Int? = null
    /**
     * At most one card dialog is held; each tap replaces the previous one.
     */
    private var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.af)
        findViewById<IkTitleBar>(com.quavatro.cyvozo.R.id.titleBar).setNavListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        adapter = HonorCardNoAcquireAdapter()
        // Four spans, matching the four 72dp cards that Decoration uses to work out the spacing.
        layoutManager = GridLayoutManager(this, 4)
        adapter?.setItemClickListener {
            showCardDialog(it)

            // Sent after the dialog is requested; a null userUid is sent as the text "null".
            TrackHonorCardClick().run {
                card_id = it.cardId.toString()
                obj_uid = userUid.toString()
                enter = "uc_page"
                Trackers.getInstance().sendTrackData(this)
            }
        }
        findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.recyclerView).run {
            layoutManager = this@HonorCardNoAcquireActivity.layoutManager
            adapter = this@HonorCardNoAcquireActivity.adapter
            addItemDecoration(Decoration())
            addOnScrollListener(scrollListener)
        }
        // The observer is attached before loadCards runs, so the first result reaches
        // updateCardList.
        initViewModel()

        val bundle = intent?.extras
        // No extras gives null; extras without the key give 0. Either value is passed to loadCards
        // as is.
        userUid = bundle?.getInt("USER_UID", 0)
        viewModel?.loadCards(userUid)

        TrackUcHonorCardUnobtainShow().run {
            Trackers.getInstance().sendTrackData(this)
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(HonorCardNoAcquireViewModel::class.java)
        // Tied to this activity's lifecycle, so updates arrive only while it is started.
        viewModel?.getCards()?.observe(this, Observer {
            updateCardList(it)
        })
    }

    private fun showCardDialog(model: HonorCardModel) {
        // The old dialog is dismissed before a new one replaces it, so two are never left open.
        dialog?.dismiss()
        dialog = null
        // handleUrl may return null, and then the safe call skips show.
        dialog = HonorCardUrlHandler.handleUrl(this, model.link, model.cardType, "others")
        dialog?.show()
    }

    private fun updateCardList(cards: List<HonorCardModel>) {
        (adapter?.getCards() as? MutableList<HonorCardModel>)?.let {
            it.clear()
            it.addAll(cards)
        }
        adapter?.notifyDataSetChanged()
    }

    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Idle sends "play" to the visible items. Dragging hides labels and sends "stop".
            // Settling does nothing.
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    notifyItemsChanged("play")
                }
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    adapter?.setShowLabel(false)
                    notifyItemsChanged("stop")
                }
            }
        }
    }

    private fun notifyItemsChanged(payload:String) {
        // If layoutManager is null, both values fall back to 0, and only item 0 is notified.
        val first = layoutManager?.findFirstVisibleItemPosition() ?: 0
        val last = layoutManager?.findLastVisibleItemPosition() ?: 0
        // An empty list makes the find calls return -1, and this check exits before notifying.
        if (first < 0 || last < first) return
        // Example: first 4 and last 11 notify 8 items, positions 4 to 11, with the payload.
        adapter?.notifyItemRangeChanged(first, last - first + 1, payload)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after super.onDestroy, so the listener, the observers and the dialog are
        // released as the activity goes away.
        findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.recyclerView)?.removeOnScrollListener(scrollListener)
        viewModel?.getCards()?.removeObservers(this)
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Gives every cell the same spacing on all four sides, so neighbouring cells are two spacings
     * apart.
     */
    class Decoration : RecyclerView.ItemDecoration() {
        /**
         * Computed once when the decoration is created, from the screen width at that moment.
         */
        private val left = getItemSpacing()

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(left, left, left, left)
        }

        /**
         * The screen width minus 9dp on each side and four 72dp cards, split into 8 parts (two per
         * column). Example at 3x density on a 1080px screen: margin 54, cards 864, 1080 - 54 - 864
         * = 162, 162 / 8 = 20 px per side after integer division.
         */
        private fun getItemSpacing(): Int {
            val margin = SizeUtils.dp2px(9f) * 2
            val width = (DensityUtil.getScreenWidth(ContextUtils.getAppContext()) - margin - SizeUtils.dp2px(72f) * 4) / 8
            return width
        }
    }

}
