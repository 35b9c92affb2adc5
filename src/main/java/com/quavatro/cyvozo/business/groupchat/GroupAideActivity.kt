/*
 * Shows a list of group join entries and lets the user act on each one through the view model.
 * onCreate observes the view model's load and join LiveData before the list is set up, and onStart
 * calls loadAides, so the list is fetched each time the screen becomes visible. A finished load
 * renders getAides, and the adapter is reused when one exists. A successful accept call triggers
 * another loadAides, so the list refreshes through the same load path. Entry and exit use fixed
 * slide transitions.
 */
package com.quavatro.cyvozo.business.groupchat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.groupchat.adapter.GroupAideAdapter
import com.quavatro.cyvozo.business.groupchat.bean.GroupAideBean
import com.quavatro.cyvozo.business.groupchat.viewmodel.GroupAideViewModel
import com.quavatro.cyvozo.business.groupchat.viewmodel.JoinGroupStatus
import com.quavatro.cyvozo.business.groupchat.viewmodel.LoadMessageStatus
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher

@ActivityConfig(swipeBack = false, translucent = true, fullScreen = true)
class GroupAideActivity : CyvoZoBaseActivity() {
    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, GroupAideActivity::class.java)
            ActivityLauncher.start(context, intent)
        }
    }

    /**
     * Each read goes through ViewModelProvider, which returns the same instance for this activity,
     * so the observers, loads and accept calls all share one view model.
     */
    private val viewModel: GroupAideViewModel
        get() = ViewModelProvider(this).get(GroupAideViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_aide)
        viewModel.getLoadStatus.observe(this, Observer { handleState(it) })
        viewModel.getJoinStatus.observe(this, Observer { handleEvent(it) })
        initView()
        playEnterAnimation()
    }

    private fun handleEvent(status: JoinGroupStatus) {
        if (status.succeed) {
            viewModel.loadAides()
        } else {
            ToastUtils.show(status.message)
        }
    }

    private fun handleState(loadStatus: LoadMessageStatus) {
        // Updates with loading set are ignored; only a finished load either renders the list or
        // shows its failure message.
        if (!loadStatus.loading) {
            if (loadStatus.succeed) {
                // The list is read from the view model, not from the status object.
                renderList(viewModel.getAides)
            } else {
                ToastUtils.show(loadStatus.message)
            }
        }
    }

    private fun renderList(messages: List<GroupAideBean>) {
        if (messages.isEmpty()) {
            findViewById<View>(R.id.empty_layout).visibility = View.VISIBLE
            findViewById<View>(R.id.empty_layout).findViewById<TextView>(R.id.empty_text).text = "暂时没有更多的消息哦"
        } else {
            findViewById<View>(R.id.empty_layout).visibility = View.GONE
            // The adapter is created on the first non-empty load only. Later loads hand new data
            // to it, so the action listeners stay attached.
            val adapter: GroupAideAdapter? = findViewById<RecyclerView>(R.id.group_aide_list).adapter as? GroupAideAdapter
            if (adapter != null) {
                adapter.submitData(messages)
            } else {
                findViewById<RecyclerView>(R.id.group_aide_list).adapter = GroupAideAdapter(messages).also {
                    // The first callback sends 2 and the second sends 1, each with the clicked
                    // entry's groupId and joinUid. The outcome arrives through getJoinStatus and
                    // is handled in handleEvent.
                    it.setActionListeners({
                        viewModel.acceptAide(it.groupId, it.joinUid, 2)
                    },
                    {
                        viewModel.acceptAide(it.groupId, it.joinUid, 1)
                    })
                }
            }
        }
    }

    private fun initView() {
        findViewById<IkTitleBar>(R.id.group_aide_title).setNavListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        findViewById<RecyclerView>(R.id.group_aide_list).apply {
            // Padding stays drawable, so items can scroll into it.
            setClipToPadding(false)
            layoutManager = LinearLayoutManager(this@GroupAideActivity, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(GroupAideItemDecoration())
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.loadAides()
    }

    private fun playEnterAnimation() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim)
    }
    private fun playExitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out)
    }

    override fun finish() {
        // The exit transition is set after super.finish so that it applies to this closing
        // activity. The back press from the title bar also ends here.
        super.finish()
        playExitAnimation()
    }
}
