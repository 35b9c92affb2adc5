/*
 * Shows a list of popular groups fetched by PopularGroupListViewModel. onCreate sets up the title
 * bar, list and adapter, then registers an observer on getGroups. Only after that does it call
 * loadPopularGroups, so the result reaches the observer. Each emitted list is passed to the
 * adapter, and the empty view is shown when the list is null or empty.
 */
package com.quavatro.cyvozo.business.groupchat

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.groupchat.adapter.HotGroupAdapter
import com.quavatro.cyvozo.business.groupchat.bean.GroupBean
import com.quavatro.cyvozo.business.groupchat.viewmodel.PopularGroupListViewModel
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity

@ActivityConfig(swipeBack = true, translucent = true, fullScreen = true)
class HotGroupListActivity : CyvoZoBaseActivity() {

    /**
     * Nullable and created in onCreate; the observer reaches it with a safe call.
     */
    private var adapter: HotGroupAdapter? = null
    private lateinit var viewModel: PopularGroupListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_hot_group)

        viewModel = ViewModelProvider(this).get(PopularGroupListViewModel::class.java)

        findViewById<IkTitleBar?>(R.id.title_bar)?.setNavListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Rapid repeated taps on the back icon are dropped by ClickUtils before finish is
                // called.
                if (ClickUtils.isFastDoubleClick(view))
                    return
                finish()
            }
        })

        findViewById<RecyclerView?>(R.id.recycler_view_group)
            ?.layoutManager = SafeLinearLayoutManager(this)

        adapter = HotGroupAdapter(this)
        findViewById<RecyclerView?>(R.id.recycler_view_group)?.adapter = adapter

        viewModel.getGroups().observe(this, object: Observer<List<GroupBean>?> {
            override fun onChanged(value: List<GroupBean>?) {
                renderGroups(value)
            }

            private fun renderGroups(value: List<GroupBean>?) {
                // The empty view is hidden first and shown again only for an empty or null list.
                findViewById<LinearLayout?>(R.id.empty_view)?.isVisible = false
                value?.let {
                    if (it.isEmpty()) {
                        findViewById<LinearLayout?>(R.id.empty_view)?.isVisible = true
                        // Unit makes this branch yield a non-null value, so the run block below is
                        // reached only when value is null or the let block yields null.
                        Unit
                    } else {
                        adapter?.addItems(it)
                    }
                } ?: run { findViewById<LinearLayout?>(R.id.empty_view)?.isVisible = true }
            }
        })

        viewModel.loadPopularGroups()
    }

}
