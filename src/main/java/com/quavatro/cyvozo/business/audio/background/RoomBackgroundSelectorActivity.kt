/*
 * Lists a room's available backgrounds in a three-column grid and pages through them 12 at a time.
 * Pages come from BackgroundViewModel. onCreate requests the first page, and pull-to-refresh and
 * load-more request later ones through loadPage. Each state the view model emits passes through
 * renderState, which switches between the spinner, the list and the empty view. It also creates
 * the adapter if needed, then either replaces or appends the items. When the preview screen
 * returns RESULT_OK, the returned id becomes the selection, and the selected item is set as this
 * activity's result. AvoidOnResultHelper then hands that result to the caller's listener.
 */
package com.quavatro.cyvozo.business.audio.background

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.util.DensityUtils
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.background.adapter.BackgroundSelectorAdapter
import com.quavatro.cyvozo.business.audio.background.vm.BackgroundErrorState
import com.quavatro.cyvozo.business.audio.background.vm.BackgroundLoadedState
import com.quavatro.cyvozo.business.audio.background.vm.BackgroundLoadingState
import com.quavatro.cyvozo.business.audio.background.vm.BackgroundState
import com.quavatro.cyvozo.business.audio.background.vm.BackgroundViewModel
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.findFragmentActivity
import com.quavatro.cyvozo.photoselector.avoidonresult.AvoidOnResultHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

@ActivityConfig(keepScreenOn = true, translucentStatus = true, autoSetContentLayoutPaddingStatus = true)
class RoomBackgroundSelectorActivity : CyvoZoBaseActivity() {

    companion object Launcher {

        /**
         * @param context 上下文
         * @param liveId 房间ID
         * @param selectedId 已选中的背景ID ( 初始选择 )
         * @param callback 选择回调
         */
        fun start(
                context: Context,
                liveId: String,
                selectedId: Int,
                callback: AvoidOnResultHelper.ActivityResultListener
        ) {
            // If findFragmentActivity gives null for this context, the let block is skipped and
            // nothing is launched.
            findFragmentActivity(context)?.let { activity ->
                val intent = Intent(activity,
                        RoomBackgroundSelectorActivity::class.java)
                intent.putExtra("extra_live_id", liveId)
                intent.putExtra("extra_selected_id", selectedId)
                AvoidOnResultHelper(activity).startForResult(intent, callback)
            }
        }
    }

    private lateinit var mViewModel: BackgroundViewModel

    /**
     * This holds the offset sent with the last request: 0 on a refresh, otherwise the adapter's
     * current item count.
     */
    private var loadedCount = 0
    /**
     * This starts as the caller's initial selection and is overwritten by the id the preview
     * returns. The adapter receives it only when the adapter is created.
     */
    private var selectedId = 0

    private var adapter : BackgroundSelectorAdapter? = null

    /**
     * The pixel width of one grid cell, computed once in onCreate and passed to the adapter.
     */
    private var itemWidth = 0

    private var liveId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_background_selector)

        findViewById<IkTitleBar>(R.id.title_bar).setNavListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ClickUtils.isFastDoubleClick(v)) {
                    return
                }
                this@RoomBackgroundSelectorActivity.onBackPressed()
            }
        })

        // ViewModelProvider(this) scopes the view model to this activity.
        mViewModel = ViewModelProvider(this).get(BackgroundViewModel::class.java)

        val padding = DensityUtils.dp2px(15f)
        val margin = DensityUtils.dp2px(6f)
        // Integer division splits what is left after the side padding and the two gaps into three
        // cells. For example, on a 1080px screen where dp2px(15)=45 and dp2px(6)=18, the width is
        // (1080-90-36)/3 = 318.
        itemWidth = (DensityUtils.getScreenWidth(this) - padding * 2 - margin * 2) / 3

        liveId = intent?.extras?.getString("extra_live_id", "")?: ""
        selectedId = intent?.extras?.getInt("extra_selected_id", 0)?: 0

        findViewById<RecyclerView>(R.id.recycler_view).let {
            it.layoutManager = GridLayoutManager(this, 3)
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).let {
            it.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    loadPage(true)
                }
            })
            it.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    loadPage(false)
                }
            })
        }

        // The view model's state is observed with this activity as the lifecycle owner.
        mViewModel.state.observe(this, Observer {
            renderState(it)
        })

        // The first request is made only after the observer is attached.
        loadPage(true)
    }

    private fun loadPage(initRequest : Boolean) {
        loadedCount = if(initRequest) {
            0
        } else {
            // On load-more the offset is the adapter's current item count. After two full pages
            // that is 24, so the next request starts at 24. With no adapter yet the offset is 0.
            adapter?.itemCount?: 0
        }
        // The page size 12 here must match the threshold in updateLoadMore, which decides whether
        // another page is offered.
        mViewModel.loadBackgrounds(liveId, loadedCount, 12)
    }

    private fun renderState(state: BackgroundState) {
        // Both the refresh and the load-more indicators are finished on every state, whichever
        // gesture started the request.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        if(state is BackgroundLoadingState) {
            findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).visibility = View.GONE
            findViewById<TextView>(R.id.empty_view).visibility = View.GONE

        } else if(state is BackgroundErrorState) {
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).visibility = View.GONE
            findViewById<TextView>(R.id.empty_view).visibility = View.VISIBLE

        } else if(state is BackgroundLoadedState) {
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.empty_view).visibility = View.GONE
            // A first-page result replaces the list, and any other result is appended. In both
            // cases the adapter is created lazily with the current selectedId and itemWidth.
            if(state.fromFirstPage) {
                if(adapter == null) {
                    adapter = BackgroundSelectorAdapter(selectedId, itemWidth)
                    findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
                }
                state.items?.apply {
                    adapter?.setItems(this)
                }
            } else {
                if(adapter == null) {
                    adapter = BackgroundSelectorAdapter(selectedId, itemWidth)
                    findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
                }
                state.items?.apply {
                    adapter?.appendItems(this)
                }
            }
            // This runs only for the loaded state. A null items list counts as 0.
            updateLoadMore(state.items?.size?:0)
        }
    }

    private fun updateLoadMore(loadedItemSize : Int) {
        // Load-more stays on only when the last page was full. 12 items keeps it enabled, while 7
        // items or none disables it until a refresh brings back a full page.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore((loadedItemSize >= 12))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 12 is handled, which is the request code RoomBackgroundPreviewActivity.start
        // uses.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK && data != null) {
                // If the extra is missing, the id falls back to 0.
                val preSelectedId = data.getIntExtra("extra_bg_id", 0)
                adapter?.setSelectedId(preSelectedId)
                selectedId = preSelectedId

                // A result is set only when the adapter reports a selected item. The activity is
                // not finished here, so the result goes back when the user leaves this screen.
                adapter?.getSelectedItem()?.let {
                    val intent = Intent()
                    // The selected item is cast to Parcelable, so the adapter's item type must
                    // implement it or the cast throws.
                    intent.putExtra("extra_bg", it as Parcelable)
                    setResult(RESULT_OK, intent)
                }
            }
        }
    }
}
