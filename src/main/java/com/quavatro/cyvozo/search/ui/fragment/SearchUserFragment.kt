/*
 * Shows a paged list of users matching a keyword, with an empty-state icon when nothing is found.
 * onStart, onHiddenChanged and search clear the adapter and call requestSearch, which asks the
 * view model for 30 users starting at the adapter's current item count. Results come back through
 * modelObserver, which appends them and updates hasMore. An idle scroll that ends on the last row
 * asks for the next page while hasMore is set and loading is clear; the scroll listener and the
 * observer share these two flags.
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
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseLoadingFragment
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.LoadingViewHolder
import com.quavatro.cyvozo.search.ui.SearchFragmentCallback
import com.quavatro.cyvozo.search.ui.adapter.SearchUserAdapter
import com.quavatro.cyvozo.search.viewmodel.SearchUserViewModel

class SearchUserFragment : CyvoZoBaseLoadingFragment(), SearchFragmentCallback {
    /**
     * Both are read from the "extra_from" and "extra_keyword" arguments in onCreate; keyword can
     * later be replaced by search().
     */
    private var fromSource: String? = null
    private var keyword: String? = null

    private var adapter: SearchUserAdapter? = null
    /**
     * Set only when a non-empty page arrives, so an empty page leaves the previous value in place.
     */
    private var hasMore = false
    /**
     * Set by the scroll listener before it asks for a page, and cleared on every delivery from the
     * view model, including null.
     */
    private var loading = false
    private lateinit var viewModel: SearchUserViewModel

    /**
     * Kept as a field so the same observer instance, and its delivered reference, outlives each
     * view that observes it.
     */
    private val modelObserver = object : Observer<List<RecommendUserModel?>?> {
        private var delivered: List<RecommendUserModel?>? = null

        override fun onChanged(list: List<RecommendUserModel?>?) {
            // A page already handled is not added again when a new view re-observes.
            if (list != null && list === delivered) return
            delivered = list
            updateResults(list)
        }

        fun updateResults(list: List<RecommendUserModel?>?) {
            // Checked before the new page is added, so it is true only when the page and the
            // adapter are both empty; an empty page after 30 rows keeps the list visible.
            val noRows = list.isNullOrEmpty() && adapter?.items.isNullOrEmpty()
            view?.findViewById<ImageView>(R.id.empty_icon)?.let {
                it.visibility = if (noRows) View.VISIBLE else View.GONE
            }
            val recyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view)
            recyclerView?.visibility = if (noRows) View.GONE else View.VISIBLE
            loading = false
            loadingView?.hide()
            list?.apply {
                if (this.isNotEmpty()) {
                    adapter?.addItems(this)
                    // A full page means more results may follow
                    hasMore = size >= 30
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fromSource = it.getString("extra_from")
            keyword = it.getString("extra_keyword")
        }
        AppLogger.e("from=$fromSource  keyword=$keyword  $this")
        viewModel = ViewModelProvider(this).get(SearchUserViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_search_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLogger.d("SearchUserFragment-onViewCreated")
        applyStatusBarPadding(requireView().findViewById<ConstraintLayout>(R.id.content_container))
        requireView().findViewById<ImageView>(R.id.empty_icon).visibility = View.GONE

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = SafeLinearLayoutManager(context)
        adapter = SearchUserAdapter(context, fromSource)
        adapter?.setKeyword(keyword)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.adapter != null) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    val lastVisibleItemPosition: Int
                    val loadMore: Boolean
                    lastVisibleItemPosition = layoutManager!!.findLastVisibleItemPosition()
                    // For example, with 30 rows the next page is wanted once position 29 is the
                    // last one visible.
                    loadMore = lastVisibleItemPosition == recyclerView.adapter!!.itemCount - 1
                    if (loadMore && hasMore && !loading) {
                        // An empty adapter never triggers paging here; the first page comes from
                        // onStart or onHiddenChanged.
                        if (adapter?.items.isNullOrEmpty()) return
                        loading = true
                        requestSearch()
                    }
                }
            }
        })
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, and the
        // identity check in onChanged stops the stored page from being added twice on re-observe.
        if (this::viewModel.isInitialized) {
            viewModel.getUsers().observe(viewLifecycleOwner, modelObserver)
        }
        loadingView?.showLoading()
    }

    override fun onStart() {
        super.onStart()
        AppLogger.d("SearchUserFragment-onStart")
        // A hidden fragment skips the reload; onHiddenChanged loads it once it is shown.
        if (isHidden) return
        adapter?.clearAll()
        requestSearch()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Before STARTED, onStart will run later and do the same reload.
        if (!hidden && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            adapter?.clearAll()
            requestSearch()
        }
    }

    private fun requestSearch() {
        if (this::viewModel.isInitialized) {
            // The offset is the number of rows already loaded, for example 60 after two full
            // pages. With a null keyword, no request is made.
            val offset = adapter?.items?.size ?: 0
            keyword?.let {
                viewModel.searchUsers(it, offset, 30)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        AppLogger.d("SearchUserFragment-onPause")
    }

    override fun onDestroyView() {
        AppLogger.d("SearchUserFragment-onDestroyView")
        loadingView = null
        super.onDestroyView()
    }

    override fun search(keyword: String) {
        this.keyword = keyword
        adapter?.setKeyword(keyword)
        // Reuses onStart to clear the list and reload, so a hidden fragment only stores the new
        // keyword.
        onStart()
    }

    override fun reset() {
        adapter?.clearAll()
        if (this::viewModel.isInitialized) {
            // The observer then receives null, which clears loading and, with an empty adapter,
            // shows the empty icon.
            viewModel.getUsers().value = null
        }
    }
}
