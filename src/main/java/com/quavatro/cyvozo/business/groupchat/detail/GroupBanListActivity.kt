/*
 * Lists the members muted in a group and lets the user unmute one after confirming in a dialog.
 * onStart and a tap on the error view call loadBanList(true). The ban-state observer switches
 * between the loading, error and empty views, and passes a non-empty list to showBanList.
 * showBanList builds the layout manager and adapter the first time and afterwards updates the
 * adapter's data. Confirming the dialog calls unmuteUser, and the mute-result observer either
 * reloads the list or toasts the error. launch only puts the group id in the intent and starts the
 * screen through ActivityLauncher.
 */
package com.quavatro.cyvozo.business.groupchat.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.groupchat.detail.adapter.GroupBanListAdapter
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupChatBanBean
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.GroupBanListLoadStatus
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.GroupBanViewModel
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.GroupCancelMemberGagStatus
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.mechanism.navigation.ActivityLauncher

@ActivityConfig(fullScreen = false, lightStatusBar = true, fitsSystemWindow = true)
class GroupBanListActivity : CyvoZoBaseActivity() {

    private val viewModel by lazy {
        ViewModelProvider(this).get(GroupBanViewModel::class.java)
    }

    private var groupId = 0

    companion object Launcher {

        fun launch(context: Context, groupId: Int) {
            val intent = Intent(context, GroupBanListActivity::class.java)
            intent.putExtra("group_id", groupId)
            ActivityLauncher.startActivity(context, intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_ban_list)

        // A missing intent or extra gives group 0, which every load and unmuteUser call then uses.
        groupId = intent?.getIntExtra("group_id", 0) ?: 0

        viewModel.observeBanState().observe(this, Observer<GroupBanListLoadStatus> {
            // While loading, the shared loading and error area is shown with the spinner, and the
            // error text and empty layout are hidden.
            if (it.loading) {
                findViewById<View>(R.id.loading_error_area).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.loading_view).visibility = View.VISIBLE
                findViewById<TextView>(R.id.error_view).visibility = View.GONE
                findViewById<View>(R.id.empty_layout).visibility = View.GONE
            } else {
                if (it.succeed) {
                    val data = it.data
                    // A success that carries no data is handled like an error: the spinner is
                    // hidden and the error view is shown, so a tap on it retries.
                    if (data != null) {
                        findViewById<View>(R.id.loading_error_area).visibility = View.GONE
                        // A count of zero or below shows the empty layout. If showBanList has
                        // already created the adapter, it is handed data.memberList. Before that,
                        // the as? cast yields null and nothing is updated.
                        if (data.count <= 0) {
                            findViewById<View>(R.id.empty_layout).visibility = View.VISIBLE
                            findViewById<View>(R.id.empty_layout)
                                .findViewById<TextView>(R.id.empty_text).text = "目前没有被禁言的用户"
                            (findViewById<RecyclerView>(R.id.group_chat_ban_list).adapter as? GroupBanListAdapter)
                                ?.updateData(data.memberList)
                        } else {
                            showBanList(data)
                        }
                    } else {
                        findViewById<ProgressBar>(R.id.loading_view).visibility = View.GONE
                        findViewById<TextView>(R.id.error_view).visibility = View.VISIBLE
                    }
                } else {
                    // On failure the error view stays visible as a retry target, and the error
                    // message is also toasted.
                    findViewById<ProgressBar>(R.id.loading_view).visibility = View.GONE
                    findViewById<TextView>(R.id.error_view).visibility = View.VISIBLE
                    ToastUtils.show(it.error)
                }
            }
        })

        // After a successful unmuteUser call the list reloads with showLoading false, so the spinner
        // is not requested and the current rows stay up.
        viewModel.observeMuteResult().observe(this, Observer<GroupCancelMemberGagStatus> {
            if (it.succeed) {
                loadBanList(false)
            } else {
                ToastUtils.show("操作失败：" + it.error)
            }
        })

        setupListeners()

        playEnterAnimation()
    }

    override fun onStart() {
        super.onStart()
        // This runs on each start, so returning to the screen reloads with the spinner requested.
        loadBanList(true)
    }

    private fun loadBanList(showLoading: Boolean) {
        // showLoading is passed straight through to the view model's loadBanList: true here on start and on retry,
        // false after a mute result.
        viewModel.loadBanList(groupId, showLoading)
    }

    private fun playEnterAnimation() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim)
    }

    private fun playExitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out)
    }

    override fun finish() {
        super.finish()
        // The exit animation is applied after super.finish, so it covers every path that closes
        // the screen, including the title bar's back action.
        playExitAnimation()
    }

    private fun setupListeners() {
        val navBar = findViewById<IkTitleBar>(R.id.group_chat_ban_title)
        navBar.setNavListener(View.OnClickListener {
            onBackPressed()
        })

        findViewById<TextView>(R.id.error_view).setOnClickListener {
            loadBanList(true)
        }
    }

    private fun showBanList(banBean: GroupChatBanBean) {
        val list = findViewById<RecyclerView>(R.id.group_chat_ban_list)
        // The layout manager acts as a first-time flag. It is null only before the first non-empty
        // result, so the adapter and its unmute callback are created once.
        if (list.layoutManager == null) {
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.group_chat_ban_list).layoutManager = layoutManager
            // The adapter's callback receives a user id that the dialog captures. The dialog
            // cannot be cancelled, so the user must press a button, and only the positive button
            // calls unmuteUser, whose outcome reaches the mute-result observer.
            findViewById<RecyclerView>(R.id.group_chat_ban_list).adapter =
                GroupBanListAdapter(banBean.memberList) { uid ->
                    IkAlertDialog.Builder(this)
                        .setCustomLayout(R.layout.dialog_group_ban_cancel)
                        .setCancelable(false)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确认") { _, _ ->
                            viewModel.unmuteUser(groupId, uid)
                        }
                        .create().show()
                }
        } else {
            (findViewById<RecyclerView>(R.id.group_chat_ban_list).adapter as? GroupBanListAdapter)
                ?.updateData(banBean.memberList)
        }
    }
}
