/*
 * Shows a paged list of vehicle history entries in a RecyclerView, fed by LiveData from
 * VehicleHistoryViewModel. onViewCreated sets up the title bar, the list layout, scroll-triggered
 * paging and four observers, then calls refresh to start the first load. The first page builds a
 * HistoryAdapter wrapped in a LoadMoreWrapper, and later pages are appended to that same adapter.
 * The wrapper's loadState (1 loading, 2 idle, 3 no more) decides whether scrolling may ask for
 * another page. A null or empty first page hides the list and shows the empty view instead.
 */
package com.quavatro.cyvozo.user.privilege

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.widget.IkTitleBar
import com.galleza.common.ui.widget.LinearItemDecoration
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.user.privilege.adapter.HistoryAdapter
import com.quavatro.cyvozo.user.privilege.data.VehicleHistoryViewModel
import com.quavatro.cyvozo.user.privilege.widget.LoadMoreScrollListener
import com.quavatro.cyvozo.user.privilege.widget.LoadMoreWrapper

class VehicleHistoryFragment : Fragment() {

    /**
     * Created only when a non-empty first page arrives and null until then, so each use goes
     * through a safe call; while it is null the scroll check below compares null and lets loadMore
     * run.
     */
    var loadMoreWrapper: LoadMoreWrapper? = null
    var adapter: HistoryAdapter? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vehicle_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<IkTitleBar>(R.id.title_bar).run {
            setNavListener(NavigateUpListener)
            setActionIcon(R.drawable.ic_action_question_dark, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The help dialog opens only when ClickUtils.isFastClick returns false for
                    // this view.
                    if (!ClickUtils.isFastClick(v)) {
                        IkAlertDialog.Builder(this@VehicleHistoryFragment.context)
                                .setMessage("仅打泡泡获得的座驾可送礼")
                                .setPositiveButton("确定", null)
                                .show()
                    }
                }
            })
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(LinearItemDecoration(1).apply {
            setDivider(activity!!.resources.getDrawable(R.drawable.history_list_divider))
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(this@VehicleHistoryFragment.context)
        }

        // Scoped to this fragment through ViewModelProviders, so repeated view creation within the
        // fragment's lifetime reuses the same ViewModel and its LiveData.
        val viewModel = ViewModelProviders.of(this).get(VehicleHistoryViewModel::class.java)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : LoadMoreScrollListener() {
            override fun onLoadMore() {
                // 3: nothing more to load, 1: a load is already running
                if (loadMoreWrapper?.loadState == 3
                        || loadMoreWrapper?.loadState == 1) {
                    return
                }
                viewModel.loadMore()
            }
        })

        // Each non-null, non-empty emission replaces both adapter and wrapper, so the list
        // restarts from that data and later pages append to the newest adapter.
        viewModel.getItems().observe(this, Observer {
            if (null != it && it.isNotEmpty()) {
                adapter = HistoryAdapter(it)
                loadMoreWrapper = LoadMoreWrapper(adapter!!)
                requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = loadMoreWrapper
            } else {
                requireView().findViewById<FrameLayout>(R.id.empty_view).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            }
        })
        viewModel.getMoreItems().observe(this, Observer {
            // Pages that arrive before any adapter exists are dropped.
            if (null != it && null != adapter) {
                adapter?.addItems(it)
                loadMoreWrapper?.notifyDataSetChanged()
            }
        })
        viewModel.getLoadingMore().observe(this, Observer {
            // Maps the loading flag onto the wrapper: true gives 1, which blocks further loadMore
            // calls, and false gives 2.
            loadMoreWrapper?.loadState = if (it) {
                1
            } else {
                2
            }
        })
        viewModel.getHasMore().observe(this, Observer {
            // Only false changes the state; true or null leave whatever the loading observer last
            // set.
            if (it == false) {
                loadMoreWrapper?.loadState = 3
            }
        })

        // Called after all observers are registered, so the first page's results reach them.
        viewModel.refresh()
    }

    /**
     * Holds no state, so one shared object serves every view; it navigates up using the
     * NavController found from the clicked view.
     */
    private object NavigateUpListener : View.OnClickListener {
        override fun onClick(v: View) {
            Navigation.findNavController(v).navigateUp()
        }
    }
}
