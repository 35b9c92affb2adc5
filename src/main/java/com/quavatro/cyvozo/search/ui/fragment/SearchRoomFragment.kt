/*
 * Shows paged room search results for a keyword taken from the arguments or from search(),
 * fetching pages through SearchRoomViewModel and appending each delivered page to
 * SearchRoomAdapter. The list is cleared and searched again whenever the fragment starts while not
 * hidden or is shown again. Scrolling to the settled end of the list asks for the next page, at an
 * offset equal to the rows already held. The scroll listener and the LiveData observer share the
 * loading and hasMore flags, which stop repeated scroll requests while one is pending and stop
 * paging after a short page.
 */
package com.quavatro.cyvozo.search.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils
import com.quavatro.cyvozo.business.user.entity.SearchRoomModel
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseLoadingFragment
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.search.ui.SearchFragmentCallback
import com.quavatro.cyvozo.search.ui.adapter.SearchRoomAdapter
import com.quavatro.cyvozo.search.viewmodel.SearchRoomViewModel

/**
 * 搜索直播间
 */
class SearchRoomFragment : CyvoZoBaseLoadingFragment(), SearchFragmentCallback {
    private var sourceFrom: String? = null
    private var keyword: String? = null
    private lateinit var viewModel: SearchRoomViewModel
    private var adapter: SearchRoomAdapter? = null
    /**
     * Starts false, so scrolling cannot ask for more until a full page has arrived.
     */
    private var hasMore = false
    /**
     * Set by the scroll listener before a page request and cleared by the observer on any
     * delivery, including null or empty ones.
     */
    private var loading: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            sourceFrom = args.getString(ARG_FROM)
            keyword = args.getString(ARG_KEYWORD)
        }

        AppLogger.e("from=$sourceFrom  keyword=$keyword  $this")
        viewModel = ViewModelProvider(this).get(SearchRoomViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyStatusBarPadding(requireView().findViewById<ConstraintLayout>(R.id.content_container))

        val emptyImg: ImageView = requireView().findViewById(R.id.empty_icon)
        // Stays hidden until the observer decides whether the result is empty.
        emptyImg.visibility = View.GONE

        val recyclerView: RecyclerView = requireView().findViewById(R.id.recycler_view)
        recyclerView.layoutManager = SafeLinearLayoutManager(context)
        adapter = SearchRoomAdapter(context, sourceFrom)
        adapter!!.setKeyword(keyword)
        recyclerView.adapter = adapter

        // 添加滚动监听器实现上拉加载
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Holds only when scrolling has settled with the final row on screen; with 30
                // rows, the last visible position must be 29.
                val lastItemVisible = newState == RecyclerView.SCROLL_STATE_IDLE &&
                    recyclerView.adapter != null &&
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == recyclerView.adapter!!.itemCount - 1

                // The non-empty check means a next page is only requested after a first page is
                // shown.
                if (lastItemVisible && hasMore && !loading && adapter != null && !CollectionUtils.isEmpty(adapter!!.getItems())) {
                    // 标记正在加载并请求下一页
                    loading = true
                    searchOnNet()
                }
            }
        })

        // 观察 ViewModel 数据变化
        if (this::viewModel.isInitialized) {
            // The same observer object is reused for each new view, so its delivered field
            // survives view recreation.
            viewModel.getRooms().observe(this.viewLifecycleOwner, observer)
        }

        // The spinner stays up until the observer receives a value.
        loadingView?.showLoading()
    }

    override fun onStart() {
        super.onStart()
        AppLogger.d("SearchRoomFragment-onStart")

        // A hidden fragment does not search here; onHiddenChanged does it once the fragment is
        // shown.
        if (isHidden) {
            return
        }

        adapter?.clearAll()

        searchOnNet()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            adapter?.clearAll()
            searchOnNet()
        }
    }

    private fun searchOnNet() {
        if (this::viewModel.isInitialized) {
            // Using the held row count as the offset makes each request continue after what is
            // shown; with 30 rows held, the next page starts at offset 30.
            val offset = adapter?.items?.size ?: 0
            if (keyword != null) {
                viewModel.searchRooms(keyword ?: "", offset, PAGE_SIZE)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        AppLogger.d("SearchRoomFragment-onStop")
    }

    override fun onPause() {
        super.onPause()
        AppLogger.d("SearchRoomFragment-onPause")
    }

    override fun onDestroyView() {
        AppLogger.d("SearchRoomFragment-onDestroyView")

        // The observer reaches loadingView through a null-safe call, so clearing it keeps later
        // deliveries from touching the old view's loader.
        loadingView = null

        // 移除观察
        if (this::viewModel.isInitialized) {
            viewModel.getRooms().removeObserver(observer)
        }
        super.onDestroyView()
    }

    override fun search(keyword: String) {
        this.keyword = keyword
        adapter?.setKeyword(keyword)
        // Reuses onStart's clear-and-fetch path, so a new keyword is not searched while the
        // fragment is hidden.
        onStart()
    }

    override fun reset() {
        adapter?.clearAll()
        if (this::viewModel.isInitialized) {
            // Pushes null through the observer, which shows the empty icon when the adapter holds
            // no rows.
            viewModel.getRooms().value = null
        }
    }

    private val observer: Observer<List<SearchRoomModel>?> = object : Observer<List<SearchRoomModel>?> {
        // Compared by identity, so only the exact list already handled is skipped, and a fresh
        // list with equal contents is still added.
        private var delivered: List<SearchRoomModel>? = null

        override fun onChanged(rooms: List<SearchRoomModel>?) {
            // A page already handled is not added again when a new view re-observes.
            if (rooms != null && rooms === delivered) return
            delivered = rooms
            // 根据数据切换空视图和列表
            val emptyImg: ImageView? = view?.findViewById(R.id.empty_icon)
            if (emptyImg != null) {
                // Checked before the page is added. A first page of 12 rows finds the adapter
                // empty but rooms non-empty, so the icon is hidden.
                emptyImg.visibility = if (rooms.isNullOrEmpty() && adapter?.items.isNullOrEmpty()) View.VISIBLE else View.GONE
            }

            val recyclerView: RecyclerView? = view?.findViewById(R.id.recycler_view)
            if (recyclerView != null) {
                recyclerView.visibility = if (rooms.isNullOrEmpty() && adapter?.items.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            loading = false
            loadingView?.hideLoading()

            if (!rooms.isNullOrEmpty()) {
                adapter?.addItems(rooms)
                // A full page of 30 keeps paging on, while a page of 12 ends it.
                hasMore = rooms.size >= PAGE_SIZE
            }

        }
    }

    companion object {
        private const val ARG_FROM = "extra_from"
        private const val ARG_KEYWORD = "extra_keyword"
        /**
         * Used both as the requested page size and as the threshold for a full page.
         */
        private const val PAGE_SIZE = 30
    }
}
