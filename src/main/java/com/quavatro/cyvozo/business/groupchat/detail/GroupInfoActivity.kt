/*
 * Shows a group chat's detail screen: cover, name, id, description, a short member strip and
 * per-user settings, plus join, quit and edit actions. The group id from the launching intent is
 * stored in GroupInfoViewModel, and every load and update goes through that view model. Its
 * LiveData results come back through the observers registered once in onCreate. Each group info
 * result re-renders the whole screen through renderGroupInfo, which hands off to the member strip,
 * the permission-dependent views and the settings list. Settings changes are not applied locally;
 * a successful update triggers a fresh loadGroupInfo, and onStart reloads whenever the screen
 * returns to the foreground.
 */
package com.quavatro.cyvozo.business.groupchat.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.permission.InkePermission
import com.quavatro.cyvozo.business.groupchat.GroupChatActivity
import com.quavatro.cyvozo.business.groupchat.conn.GroupChatListener
import com.quavatro.cyvozo.business.groupchat.bean.GroupInfoBean
import com.quavatro.cyvozo.business.groupchat.detail.adapter.GroupInfoOperationAdapter
import com.quavatro.cyvozo.business.groupchat.detail.adapter.GroupInfoSimpleMemberAdapter
import com.quavatro.cyvozo.business.groupchat.detail.dialog.PhotoActionChooseNewDialog
import com.quavatro.cyvozo.business.groupchat.detail.dialog.TwoOptionsRoundedDialog
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupActionItemModel
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupItemModel
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupSimpleMemberItemModel
import com.quavatro.cyvozo.business.groupchat.detail.model.GroupSwitchItemModel
import com.quavatro.cyvozo.business.groupchat.detail.viewmodel.GroupInfoViewModel
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher
import com.quavatro.cyvozo.mechanism.network.H5Url
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGroupInviteFriendClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGroupJoinClick
import com.quavatro.cyvozo.photoselector.avoidonresult.AvoidOnResultHelper
import com.quavatro.cyvozo.tracker.Trackers

/**
 * Screen for one group, identified by the view model's liveId. It handles its own view clicks,
 * receives permission results forwarded from onRequestPermissionsResult, and sets result code 1111
 * before finishing when the user quits or confirms the refresh dialog.
 */
@ActivityConfig(fullScreen = false, immersive = true, lightStatusBar = true)
class GroupInfoActivity : CyvoZoBaseActivity(), View.OnClickListener, InkePermission.PermissionCallbacks, GroupChatListener {

    /**
     * Entry source used only for the join-click tracking event; it stays empty when the screen is
     * opened through startForResult, which puts no "from" extra, so no join tracking is sent in
     * that case.
     */
    private var sourceFrom: String = ""

    companion object {

        /**
         * Starts the screen through AvoidOnResultHelper and passes only the result code to the
         * callback, ignoring the returned Intent; a null callback is allowed and simply drops the
         * result.
         */
        fun startForResult(activity: Activity, groupId: Int, callback: ((resultCode: Int) -> Unit)?) {
            val intent = Intent(activity, GroupInfoActivity::class.java).apply { putExtra("group_id", groupId) }
            AvoidOnResultHelper(activity).startForResult(intent, object : AvoidOnResultHelper.ActivityResultListener {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    callback?.invoke(resultCode)
                }
            })
        }

        /**
         * Plain launch that also records the entry source, so only launches made this way can
         * produce the join tracking event.
         */
        fun start(context: Context, groupId: Int, from: String) {
            ActivityLauncher.startActivity(context, Intent(context, GroupInfoActivity::class.java).apply {
                putExtra("group_id", groupId)
                putExtra("from", from) })
        }
    }

    /**
     * The group id is written into the view model before any observer or load runs, and a missing
     * extra gives id 0. Observers are registered here, once per activity instance, while loading
     * is left to onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_info)
        obtainViewModel().liveId = intent?.getIntExtra("group_id", 0) ?: 0
        sourceFrom = intent?.getStringExtra("from")?:""
        bindListeners()
        observeViewModel()
        enterAnimation()
    }

    /**
     * Runs on every return to the foreground, so coming back from the name, description, member or
     * web manager screens refreshes both the admin flag and the group info.
     */
    override fun onStart() {
        super.onStart()
        obtainViewModel().checkSuperAdmin()
        obtainViewModel().loadGroupInfo()
    }

    /**
     * All content views share this activity as their click listener, and onClick tells them apart
     * by comparing the clicked view with findViewById results.
     */
    private fun bindListeners() {
        findViewById<IkTitleBar>(R.id.group_info_title).setNavListener(View.OnClickListener { onBackPressed() })
        findViewById<LinearLayout>(R.id.group_chat_presentation_aid).setOnClickListener(this)
        findViewById<ImageView>(R.id.group_chat_name_arrow).setOnClickListener(this)
        findViewById<ImageView>(R.id.group_chat_presentation_right_arrow).setOnClickListener(this)
        findViewById<ImageView>(R.id.group_chat_simple_member_arrow).setOnClickListener(this)
        findViewById<AutoScaleDraweeView>(R.id.group_chat_info_cover).setOnClickListener(this)
        findViewById<TextView>(R.id.group_chat_quit).setOnClickListener(this)
        findViewById<TextView>(R.id.group_chat_join_button).setOnClickListener(this)
        findViewById<TextView>(R.id.group_chat_simple_member_size).setOnClickListener(this)
    }

    /**
     * Every observer is bound to this activity's lifecycle, so callbacks arrive only while it is
     * at least started and stop when it is destroyed.
     */
    private fun observeViewModel() {
        // Name, description and cover edits only show the returned message. Quitting closes the
        // screen with result 1111 on success, and switch or join-condition changes reload the
        // group info so the rendered state follows the server.
        obtainViewModel().operationStatus.observe(this) {
            when (it.event) {
                "event_update_presentation",
                "event_change_cover",
                "event_upload_local_cover",
                "event_update_name" -> {
                    ToastUtils.show(it.message)
                }
                "event_quit_group" -> {
                    if (it.succeed) {
                        setResult(1111)
                        finish()
                    } else {
                        ToastUtils.show(it.message)
                    }
                }
                "event_update_disturb_status",
                "event_update_top_status",
                "event_update_join_condition" -> {
                    // A reload rather than a local update keeps the switches and labels in step
                    // with the data the server returns.
                    if (it.succeed) {
                        obtainViewModel().loadGroupInfo()
                    } else {
                        ToastUtils.show(it.message)
                    }
                }
            }
        }
        // A success without data leaves the screen unchanged, and a failure with an empty error
        // shows nothing.
        obtainViewModel().groupInfoStatus.observe(this) {
            if (it.succeed) {
                it.data?.apply {
                    renderGroupInfo(this)
                }
            } else if (!TextUtils.isEmpty(it.error)) {
                ToastUtils.show(it.error)
            }
        }

        // For a super admin the title action opens the web group manager page with the current id
        // as the groupid query parameter; otherwise the action is replaced by a no-op listener so
        // an earlier handler cannot stay active.
        obtainViewModel().superAdminFlag.observe(this) {
            if (it) {
                findViewById<IkTitleBar>(R.id.group_info_title).setActionText("", View.OnClickListener {
                    InKeWebActivity.openLink(this, WebKitParam(H5Url.GROUP_CHAT_MANAGER.url + "?groupid=${currentGroupId()}"))
                })
            } else {
                findViewById<IkTitleBar>(R.id.group_info_title).setActionText("", View.OnClickListener { })
            }
        }

        // Join status 1 opens the chat screen for this group and closes this one, status 2 reloads
        // and toasts, and any other status does nothing. A failure shows the error, or an empty
        // toast when the error is null.
        obtainViewModel().joinStatus.observe(this) { message ->
            if (message.succeed) {
                when (message.status) {
                    1 -> {
                        GroupChatActivity.start(this, currentGroupId())
                        this@GroupInfoActivity.finish()
                    }
                    2 -> {
                        obtainViewModel().loadGroupInfo()
                        ToastUtils.show("")
                    }
                    else -> {
                    }
                }
            } else {
                ToastUtils.show(message.error ?: "")
            }
        }

        // The dialog cannot be dismissed without its button, which sets result 1111 and finishes.
        // The reload just below starts at once, without waiting for that button.
        obtainViewModel().refreshEvent.observe(this) { _ ->
            IkAlertDialog.Builder(this)
                .setMessage("${getGroupInfo()?.groupProfile?.name ?: ""}")
                .setCancelable(false)
                .setPositiveButton("") { dialog, _ ->
                    dialog.dismiss()
                    setResult(1111)
                    finish()
                }
                .show()
            // Runs right after the dialog is shown, so the info behind the dialog is refreshed
            // while it is still open.
            obtainViewModel().loadGroupInfo()
        }

        // Shows the message in a non-cancelable dialog and reloads immediately, without waiting
        // for the button.
        obtainViewModel().toastMessage.observe(this) { message ->
            IkAlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("") { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
            obtainViewModel().loadGroupInfo()
        }
    }

    /**
     * Fills the basic group fields and then renders the member strip and the permission views from
     * the same bean, so all three parts show one snapshot.
     */
    private fun renderGroupInfo(groupInfoBean: GroupInfoBean) {
        groupInfoBean.let {
            // 基本信息
            findViewById<AutoScaleDraweeView>(R.id.group_chat_info_cover).setImageURI(it.groupProfile.backgroundUrl)
            findViewById<TextView>(R.id.group_chat_name).apply {
                this.text = it.groupProfile.name
            }
            findViewById<TextView>(R.id.group_chat_id).apply {
                this.text = "${it.groupProfile.id}"
            }
            findViewById<TextView>(R.id.group_chat_presentation).apply {
                this.text = it.groupProfile.description
            }
            // An empty description hides the expand/collapse row. Otherwise the row is shown when
            // the text view reports more than two lines.
            if (TextUtils.isEmpty(it.groupProfile.description)) {
                findViewById<LinearLayout>(R.id.group_chat_presentation_aid).visibility = View.GONE
            } else {
                if (findViewById<TextView>(R.id.group_chat_presentation).lineCount > 2) {
                    findViewById<LinearLayout>(R.id.group_chat_presentation_aid).visibility = View.VISIBLE
                }
            }

            // Only permission values above 1 get the name and description edit arrows. INVISIBLE
            // keeps their layout space, so the rows do not shift when the arrows hide.
            if (it.userGroupSetting.permission > 1) {
                findViewById<ImageView>(R.id.group_chat_name_arrow).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.group_chat_presentation_right_arrow).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.group_chat_name_arrow).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.group_chat_presentation_right_arrow).visibility = View.INVISIBLE
            }

            renderMemberList(it)
            renderPermissionViews(it)
        }

    }

    /**
     * The count label reads as member count over group scale, for example 4/50 for 4 members in a
     * group of scale 50.
     */
    private fun renderMemberList(groupInfoBean: GroupInfoBean) {
        findViewById<TextView>(R.id.group_chat_simple_member_size).text = groupInfoBean.run {
            "${memberCount}/${groupProfile.scale}"
        }
        // The horizontal layout manager is created only on the first render, so later reloads keep
        // the existing one and its scroll position.
        findViewById<RecyclerView>(R.id.group_chat_simple_member_list).apply {
            if (layoutManager == null) {
                layoutManager = LinearLayoutManager(this@GroupInfoActivity, LinearLayoutManager.HORIZONTAL, false)
            }
        }
        val list = ArrayList<GroupSimpleMemberItemModel>()
        val maxSize = 5
        // Each member from the bean becomes one item, in the order the bean lists them.
        for (item in groupInfoBean.memberInfos) {
            list.add(GroupSimpleMemberItemModel(item))
        }
        // The invite entry is added only for users with a permission above 0 whose joinStatus is
        // not 2.
        if (groupInfoBean.userGroupSetting.joinStatus != 2 &&
            groupInfoBean.userGroupSetting.permission > 0) {
            // Makes room for the invite entry by removing exactly one trailing member when there
            // are four or more. With 5 members the list drops to 4 and then ends at 5 with the
            // invite entry; with 3 members it ends at 4.
            if (list.size > maxSize - 1) {
                list.removeAt(list.size - 1)
            }
            // Entry built with a null member whose lambda opens the invite screen and sends the
            // invite-click track event, but only while the group is loaded and its status is not
            // 2.
            list.add(GroupSimpleMemberItemModel(null, 0) {
                if (isGroupAvailable()) {
                    GroupInviteActivity.launch(this, currentGroupId())
                    Trackers.getInstance().sendTrackData(TrackGroupInviteFriendClick())
                }
            })
        }
        (findViewById<RecyclerView>(R.id.group_chat_simple_member_list).adapter as? GroupInfoSimpleMemberAdapter)?.updateItems(list)
            ?: findViewById<RecyclerView>(R.id.group_chat_simple_member_list).apply { adapter = GroupInfoSimpleMemberAdapter(list) }
    }

    /**
     * Switches between the member layout (permission 1 to 3) and the non-member layout (permission
     * 0). Any other permission value matches no branch and leaves the views as the previous render
     * set them.
     */
    private fun renderPermissionViews(groupInfoBean: GroupInfoBean) {
        groupInfoBean.apply {
            when (userGroupSetting.permission) {
                1,
                2,
                3 -> {
                    // Members see the settings list and lose the bottom join area. At permission 3
                    // or above the quit row is hidden as well.
                    findViewById<Group>(R.id.group_chat_quit_group).visibility = if (userGroupSetting.permission >= 3) View.GONE else View.VISIBLE
                    findViewById<NestedScrollView>(R.id.nest_scroll).setBackgroundColor(Color.parseColor(""))
                    renderOperationItems(groupInfoBean)
                    findViewById<FrameLayout>(R.id.group_chat_bottom_layout).visibility = View.GONE
                    findViewById<Group>(R.id.group_chat_operation_item_group).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.group_chat_full_or_ban_button).visibility = View.GONE
                    findViewById<TextView>(R.id.group_chat_requested_button).visibility = View.GONE
                    findViewById<TextView>(R.id.group_chat_join_button).visibility = View.GONE
                    // Status 2 brings back the bottom area only to show the text saying the group
                    // has been banned.
                    if (groupProfile.status == 2) {
                        findViewById<FrameLayout>(R.id.group_chat_bottom_layout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.group_chat_full_or_ban_button).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.group_chat_full_or_ban_button).text = "该群已被封禁"
                    }
                }
                // Non-member layout: every bottom button is first hidden so that at most one is
                // shown again by the status checks below.
                0 -> {
                    findViewById<Group>(R.id.group_chat_quit_group).visibility = View.GONE
                    findViewById<Group>(R.id.group_chat_operation_item_group).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.group_chat_bottom_layout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.group_chat_full_or_ban_button).visibility = View.GONE
                    findViewById<TextView>(R.id.group_chat_requested_button).visibility = View.GONE
                    findViewById<TextView>(R.id.group_chat_join_button).visibility = View.GONE
                    findViewById<NestedScrollView>(R.id.nest_scroll).setBackgroundColor(Color.WHITE)
                    // In status 1, joinStatus 4 or 6 shows the join button, 2 shows the
                    // full-or-ban button with its own text, 3 shows the requested button and 5
                    // shows the banned text. Other joinStatus values leave all three hidden.
                    if (groupProfile.status == 1) {
                        when (userGroupSetting.joinStatus) {
                            4,
                            6 -> {
                                findViewById<TextView>(R.id.group_chat_join_button).visibility = View.VISIBLE
                            }
                            2 -> {
                                findViewById<TextView>(R.id.group_chat_full_or_ban_button).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.group_chat_full_or_ban_button).text = ""
                            }
                            3 -> {
                                findViewById<TextView>(R.id.group_chat_requested_button).visibility = View.VISIBLE
                            }
                            5 -> {
                                findViewById<TextView>(R.id.group_chat_full_or_ban_button).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.group_chat_full_or_ban_button).text = "该群已被封禁"
                            }
                        }
                    } else if (groupProfile.status == 2) {
                        findViewById<TextView>(R.id.group_chat_full_or_ban_button).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.group_chat_full_or_ban_button).text = "该群已被封禁"
                    }
                }
            }
        }
    }

    /**
     * Builds the settings rows from userGroupSetting. Permission above 0 gets the do-not-disturb
     * and pin-to-top switches, and permission 2 or 3 also gets the ban list and the join-condition
     * rows.
     */
    private fun renderOperationItems(groupInfoBean: GroupInfoBean) {
        groupInfoBean.userGroupSetting.apply {
            // Each switch sends 1 for on and 0 for off to the view model. The new state is shown
            // only after the success event triggers a reload.
            if (permission > 0) {
                val messageNotDisturable = GroupSwitchItemModel("", groupMsgStatus) {
                    obtainViewModel().setDisturb(currentGroupId(), if (it) 1 else 0)
                }
                val stickyOnTop = GroupSwitchItemModel("", top) {
                    obtainViewModel().setTop(currentGroupId(), if (it) 1 else 0)
                }
                // The ban list opens only while the group is available and its whole-group forbid
                // flag is false; if the group info is still missing the comparison is also false
                // and nothing opens.
                val banList = GroupActionItemModel("", "") {
                    if (isGroupAvailable() && getGroupInfo()?.groupProfile?.wholeForbid == false) {
                        GroupBanListActivity.launch(this@GroupInfoActivity, currentGroupId())
                    }
                }
                // Join condition 1 has its own label, and any other value is labeled as needing
                // admin approval.
                val groupJoinConditionValue = if (joinCondition == 1) "" else "需要管理员同意"
                val groupJoinCondition = GroupActionItemModel("", groupJoinConditionValue) {
                    if (isGroupAvailable()) {
                        val manualJoinSelected = joinCondition == 2
                        val autoJoinSelected = joinCondition == 1
                        TwoOptionsRoundedDialog.Builder(this@GroupInfoActivity)
                            .setTopOption("", autoJoinSelected) {
                                obtainViewModel().updateJoinCondition(currentGroupId(), 1)
                            }
                            .setBottomOption("需要管理员同意", manualJoinSelected) {
                                obtainViewModel().updateJoinCondition(currentGroupId(), 2)
                            }.show()
                    }
                }
                // Order is fixed: the two switches always come first, followed by the ban list and
                // the join condition for permission 2 or 3.
                val operationGroupItems = arrayListOf<GroupItemModel>(messageNotDisturable, stickyOnTop)
                when (permission) {
                    2,
                    3 -> {
                        operationGroupItems.add(banList)
                        operationGroupItems.add(groupJoinCondition)
                    }
                }
                // A null layout manager marks the first render, so the layout manager and adapter
                // are created together. Later renders only push new data into the existing
                // GroupInfoOperationAdapter.
                findViewById<RecyclerView>(R.id.group_chat_operation_item_list).takeIf {
                    it != null
                }?.apply {
                    if (layoutManager == null) {
                        layoutManager = LinearLayoutManager(this@GroupInfoActivity, LinearLayoutManager.VERTICAL, false)
                        adapter = GroupInfoOperationAdapter(operationGroupItems)
                    } else {
                        (adapter as? GroupInfoOperationAdapter)?.updateData(operationGroupItems)
                    }
                }
            } else {
                // For permission 0 an already set-up list is emptied instead of hidden, so items
                // from an earlier member render do not remain.
                findViewById<RecyclerView>(R.id.group_chat_operation_item_list).takeIf { it != null }?.apply {
                    if (layoutManager != null) {
                        (adapter as? GroupInfoOperationAdapter)?.updateData(arrayListOf<GroupItemModel>())
                    }
                }
            }
        }
    }

    private fun exitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out)
    }

    private fun enterAnimation() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim)
    }

    /**
     * The exit transition has to be set right after super.finish for the system to use it, so
     * every finish path, including the quit and refresh flows, slides out to the right.
     */
    override fun finish() {
        super.finish()
        exitAnimation()
    }

    /**
     * ViewModelProvider returns the same GroupInfoViewModel instance for this activity on every
     * call, so liveId, groupInfo and the LiveData stay shared across all methods and survive
     * configuration changes.
     */
    private fun obtainViewModel(): GroupInfoViewModel {
        return ViewModelProvider(this).get(GroupInfoViewModel::class.java)
    }

    /**
     *  点击紧凑简介区域  显示或隐藏群简介
     *  点击群名的编辑按钮 进入编辑页
     *  点击更多的按钮进入简介页
     *  点击群成员的箭头 进入成员列表页
     *  点击封面的编辑按钮 修改群封面
     */
    override fun onClick(view: View?) {
        // The row's selected state holds the expand flag. Selected collapses the description back
        // to 3 lines and clears the flag, while unselected expands it without a line limit and
        // sets the flag.
        when (view) {
            findViewById<LinearLayout>(R.id.group_chat_presentation_aid) -> {
                if (findViewById<LinearLayout>(R.id.group_chat_presentation_aid).isSelected) {
                    findViewById<TextView>(R.id.group_chat_presentation_close_open).text = ""
                    findViewById<ImageView>(R.id.group_chat_presentation_arrow).setImageResource(R.drawable.group_info_introduction_down_arrow)
                    findViewById<TextView>(R.id.group_chat_presentation).maxLines = 3
                    findViewById<LinearLayout>(R.id.group_chat_presentation_aid).isSelected = false
                } else {
                    findViewById<TextView>(R.id.group_chat_presentation_close_open).text = ""
                    findViewById<ImageView>(R.id.group_chat_presentation_arrow).setImageResource(R.drawable.group_info_introduction_up_arrow)
                    findViewById<TextView>(R.id.group_chat_presentation).maxLines = Int.MAX_VALUE
                    findViewById<LinearLayout>(R.id.group_chat_presentation_aid).isSelected = true
                }
            }
            findViewById<ImageView>(R.id.group_chat_name_arrow) -> {
                if (isGroupAvailable()) {
                    // Because the elvis operator binds tighter than the comparison, this reads as
                    // (permission ?: 1) > 1; missing info counts as 1 and fails the check, while 2
                    // or 3 opens the name editor, whose result is sent to updateName.
                    if (getGroupInfo()?.userGroupSetting?.permission ?: 1 > 1) {
                        GroupNameEditActivity.launch(this, getGroupInfo()?.groupProfile?.name ?: "") {
                            obtainViewModel().updateName(currentGroupId(), it)
                        }
                    }
                }
            }
            findViewById<ImageView>(R.id.group_chat_presentation_right_arrow) -> {
                if (isGroupAvailable()) {
                    if (getGroupInfo()?.userGroupSetting?.permission ?: 1 > 1) {
                        GroupIntroductionEditActivity.launch(this, getGroupInfo()?.groupProfile?.description ?: "") {
                            obtainViewModel().updatePresentation(currentGroupId(), it)
                        }
                    }
                }
            }
            // Both the arrow and the count label open the member list, but only once the group is
            // loaded and its status is not 2.
            findViewById<ImageView>(R.id.group_chat_simple_member_arrow),
            findViewById<TextView>(R.id.group_chat_simple_member_size) -> {
                if (isGroupAvailable()) {
                    GroupMemberActivity.launch(this, currentGroupId())
                }
            }
            // Cover changes need permission above 1. Only the first picked item's path is
            // uploaded, and an empty or null selection is ignored.
            findViewById<AutoScaleDraweeView>(R.id.group_chat_info_cover) -> {
                if (isGroupAvailable()) {
                    if (getGroupInfo()?.userGroupSetting?.permission ?: 1 > 1) {
                        PhotoActionChooseNewDialog.show(this) {
                            if (!it.isNullOrEmpty()) {
                                obtainViewModel().uploadCover(it[0].path)
                            }
                        }
                    }
                }
            }
            // Joining asks the view model for the join status, and the joinStatus observer decides
            // whether to open the chat or reload.
            findViewById<TextView>(R.id.group_chat_join_button) -> {
                obtainViewModel().loadJoinStatus(currentGroupId())
                // The early return skips only the tracking event; the join request above has
                // already been sent.
                if(TextUtils.isEmpty(sourceFrom)) return
                Trackers.getInstance().sendTrackData(TrackGroupJoinClick().apply {
                    enter = sourceFrom
                })
            }
            // Quitting needs confirmation in a non-cancelable dialog. The outcome arrives through
            // the event_quit_group branch of the operationStatus observer.
            findViewById<TextView>(R.id.group_chat_quit) -> IkAlertDialog.Builder(this)
                .setTitle3("")
                .setMessage("确认退出群聊吗？")
                .setCancelable(false)
                .setNegativeButton("", null)
                .setPositiveButton("") { _, _ ->
                    obtainViewModel().quitGroup()
                }.create().show()
            else -> {
            }
        }
    }

    /**
     * Hands the raw permission result to InkePermission, which reports back through
     * onPermissionsDenied or onPermissionsGranted on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Any denial, whatever the request code, shows the photo-permission explanation dialog.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        PermissionHelper.showPermissionDialog(this,
            ContextUtils.getString(R.string.apply_for_photo_permission), "", true)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * The id is read from the view model and not from the intent, so it is the one stored in
     * onCreate.
     */
    private fun currentGroupId(): Int {
        return obtainViewModel().liveId
    }

    /**
     * False before the first successful load and for status 2, so most actions do nothing until
     * the info arrives and stay off for a banned group.
     */
    private fun isGroupAvailable(): Boolean {
        val groupInfo = getGroupInfo()
        return groupInfo != null && groupInfo.groupProfile.status != 2
    }
    private fun getGroupInfo(): GroupInfoBean? {
        return obtainViewModel().groupInfo
    }
}
