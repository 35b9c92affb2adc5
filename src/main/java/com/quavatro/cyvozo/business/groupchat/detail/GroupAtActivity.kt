/*
 * Shows a group's members in a paged list so the caller can pick one to mention, and hands the
 * chosen member's id and nickname back through a result callback. launch puts the group id in the
 * intent and starts the screen through AvoidOnResultHelper with a ResultForwarder that unpacks the
 * reply. onCreate gives the group id to the view model and observes its state. onStart asks for
 * the first page, and the scroll listener asks for the next page once the list comes to rest at
 * its end. The first successful load creates the adapter and later loads update it; tapping a row
 * sets the result and finishes.
 */
package com.quavatro.cyvozo.business.groupchat.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo
import com.quavatro.cyvozo.business.groupchat.detail.adapter.GroupAtMemberPageAdapter
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.GroupAtViewModel
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.GroupChatMemberLiveData
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.photoselector.avoidonresult.AvoidOnResultHelper

@ActivityConfig(fullScreen = false, lightStatusBar = true, fitsSystemWindow = true)
class GroupAtActivity : CyvoZoBaseActivity() {

    private var isIdle = true

    companion object Launcher {
        /**
         * The group id travels as the "group_id" extra that onCreate reads back, and the reply
         * comes through ResultForwarder rather than this activity's onActivityResult.
         */
        fun launch(activity: Activity, groupId: Int, resultCallback: (Int, String) -> Unit) {
            val intent = Intent(activity, GroupAtActivity::class.java)
            intent.putExtra("group_id", groupId)
            AvoidOnResultHelper(activity).startForResult(intent, ResultForwarder(resultCallback))
        }

        private class ResultForwarder(
            private val callback: (Int, String) -> Unit
        ) : AvoidOnResultHelper.ActivityResultListener {
            /**
             * Any other result code is dropped without calling callback, so a back press, which
             * finishes with the default RESULT_CANCELED, never reaches the caller.
             */
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                if (resultCode == Activity.RESULT_OK) {
                    // "at_id" and "at_name" match the keys showMembers writes into the result
                    // intent, and a missing id reads as 0.
                    val id = data!!.getIntExtra("at_id", 0)
                    val name = data.getStringExtra("at_name")
                    callback(id, name)
                }
            }
        }
    }

    /**
     * Scoped to this activity through ViewModelProvider, so the same instance survives
     * configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(GroupAtViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_at_member)

        // The id is set here, before onStart calls loadFirstPage, which takes no group argument. A
        // missing intent or extra gives group 0.
        viewModel.setGroupId(intent?.getIntExtra("group_id", 0) ?: 0)

        setupViews()

        // Loading emissions are ignored and failures only toast. On success the rows come from
        // viewModel.getMemberList(), not from the state object.
        viewModel.observeState().observe(this, Observer<GroupChatMemberLiveData> {
            if (!it.loading) {
                if (it.succeed) {
                    showMembers(viewModel.getMemberList())
                } else {
                    ToastUtils.show(it.error)
                }
            }
        })

        playEnterAnimation()
    }

    private fun setupViews() {

        val navBar = findViewById<IkTitleBar>(R.id.group_chat_at_member_title)
        navBar.setNavListener(View.OnClickListener {
            onBackPressed()
        })

        val list = findViewById<RecyclerView>(R.id.group_chat_at_member_list)
        // The scroll listener casts this layout manager to LinearLayoutManager, so the two must
        // stay in step.
        list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        findViewById<RecyclerView>(R.id.group_chat_at_member_list)
            .addOnScrollListener(scrollListener)
    }

    private fun showMembers(memberList: List<MemberInfo>) {
        val listView = findViewById<RecyclerView>(R.id.group_chat_at_member_list)
        // The adapter is built only on the first successful load. Later loads, such as a next
        // page, go through updateData, so the item click handler set here stays in place.
        if (listView.adapter == null) {
            findViewById<RecyclerView>(R.id.group_chat_at_member_list)
                .adapter = GroupAtMemberPageAdapter(memberList).apply {
                setItemClickListener { info ->
                    val data = Intent()
                    data.putExtra("at_id", info.id)
                    data.putExtra("at_name", info.nick)
                    // RESULT_OK is the only code ResultForwarder acts on, and it reads the two
                    // extras set just above.
                    setResult(RESULT_OK, data)
                    finish()
                }
            }
        } else {
            (findViewById<RecyclerView>(R.id.group_chat_at_member_list).adapter as? GroupAtMemberPageAdapter)
                ?.updateData(memberList)
        }
    }

    private fun playEnterAnimation() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim)
    }

    private fun playExitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so coming back to the screen requests the first page again.
        viewModel.loadFirstPage()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val manager = recyclerView.layoutManager as LinearLayoutManager?
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    // 滚动结束
                    val firstVisibleItem = manager!!.findFirstVisibleItemPosition()
                    // The next page is requested only when scrolling stops with the last row
                    // visible and the first visible row not at position 0. For example, with 20
                    // items and the last visible position at 19, 20 - 19 = 1 triggers
                    // loadNextPage. A list short enough to show row 0 while resting at its end
                    // does not page.
                    if (firstVisibleItem != 0) {
                        val lastVisibleItem = manager.findLastVisibleItemPosition()
                        val totalItemCount = manager.itemCount
                        if (totalItemCount - lastVisibleItem == 1) {
                            viewModel.loadNextPage()
                        }
                    }
                }
            }
            isIdle = newState == RecyclerView.SCROLL_STATE_IDLE
        }
    }

    override fun finish() {
        // The exit animation is applied after super.finish, so it covers both a back press and a
        // picked member.
        super.finish()
        playExitAnimation()
    }
}
