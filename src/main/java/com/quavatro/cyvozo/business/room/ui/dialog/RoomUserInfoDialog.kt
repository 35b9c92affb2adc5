/*
 * Shows a centered dialog with a room member's profile card and the actions that can be taken on
 * that member. The companion factories put a UserModel and a source string into the arguments.
 * onActivityCreated then sizes the window, subscribes to RoomUserInfoViewModel, wires the clicks
 * and calls initData, which draws the passed-in model at once and asks the view model to load
 * fresh data. Observer callbacks write their results back into the shared user field and redraw
 * parts of the card. Click handlers post EventBus events, route through DMGT or call view model
 * actions, while showDialog, dismiss and onCancel keep RoomDialogManager's showing flag in step
 * while in a room.
 */
package com.quavatro.cyvozo.business.room.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.LeakDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.SizeUtils
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.galleza.common.ui.xui.layout.XUIRelativeLayout
import com.galleza.honor.HonorCardView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastManager
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.business.audio.club.ClubManager
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.audio.club.event.ClubLinkInfoEvent
import com.quavatro.cyvozo.business.audio.club.event.ClubQuitMicEvent
import com.quavatro.cyvozo.business.audio.club.event.UserInfoSendGiftEvent
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo
import com.quavatro.cyvozo.business.room.manager.ReportReasonManager
import com.quavatro.cyvozo.business.room.model.manager.RoomManager
import com.quavatro.cyvozo.business.room.ui.RoomDialogManager
import com.quavatro.cyvozo.business.room.ui.view.DrawableCenterButton
import com.quavatro.cyvozo.business.room.ui.viewmodel.RoomUserInfoViewModel
import com.quavatro.cyvozo.business.room.vip.RoomVipManager
import com.quavatro.cyvozo.business.user.live.RoomCreateHelper
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.CyvozoFactory
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.tracker.Trackers
import de.greenrobot.event.EventBus

/**
 * 房间用户信息弹窗
 *
 * @description 展示用户基本资料、关注状态、私信等操作。
 */
class RoomUserInfoDialog : LeakDialogFragment(), View.OnClickListener {

    /**
     * Profile on display. It is seeded from the "user_info" argument, replaced whenever the view
     * model delivers a non-null user, and changed in place by the relation, follow and block
     * observers.
     */
    private var user: UserModel? = null
    /**
     * Normalized source tag, one of "live", "mlive" or "game" once initData has run; it is passed
     * last to the follow tracker.
     */
    private var from: String? = null
    /**
     * True only when the shown user's id equals the logged-in uid; it picks the visible button
     * group and decides whether loaded data is handed to UserManager.
     */
    private var isSelf = false
    /**
     * Assigned in observeViewModel, so it stays null until onActivityCreated has run.
     */
    private var viewModel: RoomUserInfoViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removes the title bar and applies the room bottom-show style before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.Room_User_BottomShowDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_room_user_info, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window exists by this point, so it is adjusted here: the width fills the screen and
        // the height follows the content.
        dialog?.window?.let { window ->
            val params = window.attributes
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            window.setGravity(Gravity.CENTER)
            window.attributes = params
        }
        // Order matters: observers are registered before initData starts the load, and both click
        // wiring and initData call requireView, so they need the inflated view.
        observeViewModel()
        bindClickListeners()
        initData()
    }

    /**
     * 绑定 ViewModel
     */
    private fun observeViewModel() {
        // Scoped to this fragment's ViewModelStore.
        viewModel = ViewModelProvider(this).get(RoomUserInfoViewModel::class.java)
        viewModel?.getUserInfoLiveData()?.observe(this, userInfoObserver)
        viewModel?.getRelationLiveData()?.observe(this, relationObserver)
        viewModel?.getSuperAdminLiveData()?.observe(this, superAdminObserver)
        viewModel?.getFollowStateLiveData()?.observe(this, followStateObserver)
        // Follow and unfollow results share one observer, since both deliver the new following
        // state as a Boolean.
        viewModel?.getUnfollowStateLiveData()?.observe(this, followStateObserver)
        viewModel?.getBlockStateLiveData()?.observe(this, blockStateObserver)
    }

    /**
     * 解绑 ViewModel
     */
    private fun unobserveViewModel() {
        viewModel?.getUserInfoLiveData()?.removeObservers(this)
        viewModel?.getRelationLiveData()?.removeObservers(this)
        viewModel?.getSuperAdminLiveData()?.removeObservers(this)
        viewModel?.getFollowStateLiveData()?.removeObservers(this)
        viewModel?.getUnfollowStateLiveData()?.removeObservers(this)
        // Block state is detached by observer instance, while the other sources drop every
        // observer owned by this fragment.
        viewModel?.getBlockStateLiveData()?.removeObserver(blockStateObserver)
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        // Every view listed here routes to onClick, which tells them apart by view id.
        val root = requireView()
        root.findViewById<TextView>(R.id.superAdminMgrUser).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.imgAdmin).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.imgReport).setOnClickListener(this)
        root.findViewById<DrawableCenterButton>(R.id.btnFollow).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnPrivateChat).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnReply).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnMyHome).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnDwnMic).setOnClickListener(this)
        root.findViewById<UserHeadView>(R.id.userPortrait).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.imgLive).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnSendGift).setOnClickListener(this)
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Either argument may be absent; with no user, user stays null and most later steps skip
        // or hide their parts.
        user = arguments?.getParcelable("user_info")
        from = arguments?.getString("from")
        // Maps source names to three tags: "normal_live" becomes "live", "friendlive" becomes
        // "mlive", and null or any unknown value falls back to "live".
        from = when (from) {
            null -> "live"
            "normal_live" -> "live"
            "friendlive" -> "mlive"
            "game" -> "game"
            "live" -> "live"
            "mlive" -> "mlive"
            else -> "live"
        }

        // On your own card the action row appears only while you are linked to a mic, showing your
        // own buttons; otherwise it is hidden. Other users always get the other-user buttons.
        isSelf = user != null && user?.id == UserManager.ins().getUid()
        if (isSelf) {
            if (ClubManager.getInstance().isSelfLinked()) {
                showMyButtons()
            } else {
                hideActionButtons()
            }
        } else {
            showOtherButtons()
        }

        val root = requireView()
        val btnFollow = root.findViewById<DrawableCenterButton>(R.id.btnFollow)
        // Styles the follow button from the passed-in relation before any loaded result arrives.
        UserViewUtils.applyFollowStyle(btnFollow, user?.relation)

        val liveModel = RoomManager.ins().currentLive
        val creator = liveModel?.creator

        val imgReport = root.findViewById<ImageView>(R.id.imgReport)
        imgReport.visibility = if (isSelf) View.GONE else View.VISIBLE

        val imgAdmin = root.findViewById<ImageView>(R.id.imgAdmin)
        // The first match wins. The icon is hidden for yourself and for the room creator;
        // otherwise it is shown if you created the room or are an admin. For example, an admin
        // viewing the creator sees nothing, because the creator check comes before the admin
        // check.
        imgAdmin.setVisibility(
            when {
                user != null && user?.id == UserManager.ins().getUid() -> View.GONE
                user?.id == creator?.id -> View.GONE
                creator != null && creator.id == UserManager.ins().getUid() -> View.VISIBLE
                CyvozoFactory.getAdminManager().isAdmin() -> View.VISIBLE
                else -> View.GONE
            }
        )

        val honorCardView = root.findViewById<HonorCardView>(R.id.honorCardView)
        // The VIP background height tracks the honor card: state 0 gives 230dp and any other state
        // gives 190dp.
        honorCardView.setHonorCardViewShowStateListener { state ->
            val ivVipBgBg = root.findViewById<ImageView>(R.id.ivVipBgBg)
            ivVipBgBg.getLayoutParams().height =
                if (state == 0) SizeUtils.dp2px(230.0f) else SizeUtils.dp2px(190.0f)
        }
        // The honor card is filled only when a user was passed in.
        user?.let { honorCardView.setData(it.id) }

        btnFollow.visibility = if (isSelf) View.GONE else View.VISIBLE
        // Draws the argument data now; loadUserInfo later replaces it through userInfoObserver,
        // using the current live id from ClubManagerInstance.
        bindUserInfo()
        viewModel?.loadUserInfo(user?.id, ClubManagerInstance.getInstance().getCurrentLiveId())
    }

    /**
     * 隐藏操作按钮区域
     */
    private fun hideActionButtons() {
        // Hiding the container also hides both the own and the other-user button rows inside it.
        val container = requireView().findViewById<XUIRelativeLayout>(R.id.btnsContainer)
        container.visibility = View.GONE
    }

    /**
     * 显示其他用户相关按钮
     */
    private fun showOtherButtons() {
        val root = requireView()
        // The container is shown together with exactly one of the two rows; showMyButtons does the
        // reverse.
        root.findViewById<XUIRelativeLayout>(R.id.btnsContainer).visibility = View.VISIBLE
        root.findViewById<LinearLayout>(R.id.btnsOther).visibility = View.VISIBLE
        root.findViewById<LinearLayout>(R.id.btnsMy).visibility = View.GONE
    }

    /**
     * 显示自己相关按钮
     */
    private fun showMyButtons() {
        val root = requireView()
        root.findViewById<XUIRelativeLayout>(R.id.btnsContainer).visibility = View.VISIBLE
        root.findViewById<LinearLayout>(R.id.btnsOther).visibility = View.GONE
        root.findViewById<LinearLayout>(R.id.btnsMy).visibility = View.VISIBLE
    }

    /**
     * 用户信息观察回调
     */
    private val userInfoObserver = Observer<UserModel?> { userModel ->
        if (userModel == null) {
            // A null result counts as a failed load: a toast is shown and the dialog closes.
            ToastManager.show("获取用户信息失败")
            dismiss()
            return@Observer
        }
        // The fresh model replaces the passed-in one, so any relation or follow flag written into
        // the old object by other observers is dropped.
        user = userModel
        bindUserInfo()
        if (isSelf) {
            // Only for your own card is the fetched profile handed to UserManager.updateUserInfo.
            UserManager.ins().updateUserInfo(userModel)
        }
    }

    /**
     * 绑定用户信息到界面
     */
    private fun bindUserInfo() {
        // Does nothing until a user exists; initData and userInfoObserver both call this to redraw
        // the whole card.
        val model = user ?: return
        val root = requireView()

        val userPortrait = root.findViewById<UserHeadView>(R.id.userPortrait)
        userPortrait.setHeadUrls(
            model.portrait,
            model.head_frame_url,
            model.head_frame_dy_url,
            model.head_frame_dy_diy_url
        )

        val tvUsername = root.findViewById<TextView>(R.id.tvUsername)
        tvUsername.text = UserViewUtils.getDisplayName(model.nick, model.id)

        // Gender 1 shows the male label and 0 shows the female label; any other value, including
        // null, leaves both labels as they were.
        when (model.gender) {
            1 -> {
                root.findViewById<TextView>(R.id.userGenderMale).visibility = View.VISIBLE
                root.findViewById<TextView>(R.id.userGenderFemale).visibility = View.GONE
            }
            0 -> {
                root.findViewById<TextView>(R.id.userGenderFemale).visibility = View.VISIBLE
                root.findViewById<TextView>(R.id.userGenderMale).visibility = View.GONE
            }
        }

        val tvDesc = root.findViewById<TextView>(R.id.tvDesc)
        // A null or blank description falls back to the default string resource.
        val description = if (model.description.isNullOrBlank()) {
            ContextUtils.getString(R.string.userhome_description_default)
        } else {
            model.description
        }
        tvDesc.text = description

        val tvUserInfoInkeId = root.findViewById<TextView>(R.id.tvUserInfoInkeId)
        // Shows good_id when it is set, else the numeric id; for example, good_id null with id 123
        // displays "ID:123".
        tvUserInfoInkeId.text = "ID:" + (if (model.good_id.isNullOrBlank()) model.id else model.good_id)

        updateVipBadge(model.vipLevel)

        val verifyList = model.getSelectedVerifyList()
        val flowLayout = root.findViewById<LinearLayout>(R.id.flowLayout)
        // A null gender is passed as 0 here.
        UserViewUtils.showVerifyIcons(verifyList, flowLayout, model.level, model.gender ?: 0, 16)

        val btnFollow = root.findViewById<DrawableCenterButton>(R.id.btnFollow)
        // Ends by syncing the follow button with model.isFollowing; updateFollowButton skips a
        // null flag.
        updateFollowButton(btnFollow, model.isFollowing)
    }

    /**
     * 更新 VIP 标识
     */
    private fun updateVipBadge(vipLevel: Int?) {
        // Returns early if the view is gone or the layout lacks either VIP image.
        val root = view ?: return
        if (root.findViewById<ImageView>(R.id.ivVipBgBg) == null ||
            root.findViewById<ImageView>(R.id.ivVipBgHead) == null
        ) {
            return
        }

        // Both images are made visible first, then each level below hides what it does not use.
        root.findViewById<ImageView>(R.id.ivVipBgBg).visibility = View.VISIBLE
        root.findViewById<ImageView>(R.id.ivVipBgHead).visibility = View.VISIBLE

        // Levels 3 and 4 show only a head image, 5 to 7 set both head and background, and any
        // other level, including null, hides both. For example, level 4 sets the level-4 head and
        // hides the background.
        when (vipLevel) {
            3 -> {
                root.findViewById<ImageView>(R.id.ivVipBgHead)
                    .setImageResource(R.drawable.dialog_room_user_info_vip_bg_3_head)
                root.findViewById<ImageView>(R.id.ivVipBgBg).visibility = View.GONE
            }
            4 -> {
                root.findViewById<ImageView>(R.id.ivVipBgHead)
                    .setImageResource(R.drawable.dialog_room_user_info_vip_bg_4_head)
                root.findViewById<ImageView>(R.id.ivVipBgBg).visibility = View.GONE
            }
            5 -> {
                root.findViewById<ImageView>(R.id.ivVipBgHead)
                    .setImageResource(R.drawable.dialog_room_user_info_vip_bg_5_head)
                root.findViewById<ImageView>(R.id.ivVipBgBg)
                    .setImageResource(R.drawable.dialog_room_user_info_vip_bg_5_bg)
            }
            6 -> {
                root.findViewById<ImageView>(R.id.ivVipBgHead)
                    .setImageResource(R.drawable.dialog_room_user_info_vip_bg_6_head)
                root.findViewById<ImageView>(R.id.ivVipBgBg)
                    .setImageResource(R.drawable.dialog_room_user_info_vip_bg_6_bg)
            }
            7 -> {
                root.findViewById<ImageView>(R.id.ivVipBgHead)
                    .setImageResource(R.drawable.dialog_room_user_info_vip_bg_7_head)
                root.findViewById<ImageView>(R.id.ivVipBgBg)
                    .setImageResource(R.drawable.dialog_room_user_info_vip_bg_7_bg)
            }
            else -> {
                root.findViewById<ImageView>(R.id.ivVipBgBg).visibility = View.GONE
                root.findViewById<ImageView>(R.id.ivVipBgHead).visibility = View.GONE
            }
        }

        // This icon is optional in the layout; when present, it is shown only if RoomVipManager
        // maps the level to a drawable.
        if (root.findViewById<ImageView>(R.id.ivVipIcon) == null) {
            return
        }

        val drawable = RoomVipManager.mapLevelToBigRes(vipLevel)
        if (drawable != null) {
            root.findViewById<ImageView>(R.id.ivVipIcon).visibility = View.VISIBLE
            root.findViewById<ImageView>(R.id.ivVipIcon).setImageResource(drawable)
        } else {
            root.findViewById<ImageView>(R.id.ivVipIcon).visibility = View.GONE
        }
    }

    /**
     * 用户关系观察回调
     */
    private val relationObserver = Observer<UserRelationModel?> { model ->
        if (model == null) {
            // On failure only a toast is shown, and the card keeps its current relation.
            ToastManager.show("获取和当前用户的关系失败")
            return@Observer
        }
        // Copies the loaded relation onto user, derives isFollowing from it, then restyles the
        // button.
        user?.relation = model.relation
        user?.isFollowing = UserViewUtils.isFollowing(user?.relation)
        val btnFollow = requireView().findViewById<DrawableCenterButton>(R.id.btnFollow)
        UserViewUtils.applyFollowStyle(btnFollow, user?.relation)
    }

    /**
     * 超级管理员状态观察回调
     */
    private val superAdminObserver = Observer<Boolean> { isAdmin ->
        val view = requireView().findViewById<TextView>(R.id.superAdminMgrUser)
        // Shown only when the admin flag is true and the shown user is not the logged-in user.
        view.visibility = if (isAdmin && user?.id != UserManager.ins().getUid()) View.VISIBLE else View.GONE
    }

    /**
     * 关注状态观察回调
     */
    private val followStateObserver = Observer<Boolean> { isFollowing ->
        user?.isFollowing = isFollowing
        // The new state is stored on user first, because updateFollowButton rewrites user.relation
        // from it.
        val followView = requireView().findViewById<DrawableCenterButton>(R.id.btnFollow)
        updateFollowButton(followView, user?.isFollowing)
    }

    /**
     * 拉黑状态观察回调
     */
    private val blockStateObserver = Observer<Boolean> { isBlocked ->
        if (isBlocked && user != null && user?.isFollowing == true) {
            // Blocking someone you follow turns the local follow state off; unblocking, or
            // blocking someone you don't follow, changes nothing here.
            user?.isFollowing = false
            val followView = requireView().findViewById<DrawableCenterButton>(R.id.btnFollow)
            updateFollowButton(followView, false)
        }
    }

    /**
     * 统一处理点击事件
     */
    override fun onClick(view: View?) {
        // Branches that navigate away or hand the user off call dismiss; follow, report and admin
        // settings leave the card open.
        when (view?.id) {
            com.wellara.chorus.R.id.btnSendGift -> {
                // If the user holds a mic, the gift flow gets that mic's link info and its
                // dis_slt; otherwise it gets the plain user.
                val micInfo = findMicLinkInfo()
                if (micInfo != null) {
                    EventBus.getDefault().post(ClubLinkInfoEvent(micInfo, micInfo.dis_slt))
                } else {
                    EventBus.getDefault().post(UserInfoSendGiftEvent(user))
                }
                dismiss()
            }
            com.wellara.chorus.R.id.btnDwnMic -> showOffMicConfirm()
            com.wellara.chorus.R.id.imgReport -> showReportOrBlockMenu()
            com.wellara.chorus.R.id.imgAdmin -> DMGT.showRoomUserSetting(activity, user)
            com.wellara.chorus.R.id.imgLive -> {
                // The checks run in order: already in that live, own card, no live id, then enter
                // the room.
                val inkeId = viewModel?.getLiveId()
                if (inkeId == ClubManagerInstance.getInstance().getCurrentLiveId()) {
                    ToastManager.show("您已经在房间里了")
                    return
                }
                // On your own card, room creation starts instead of entering a room, and the card
                // is dismissed only when the callback reports a live.
                if (user != null && user?.id == UserManager.ins().getUid()) {
                    val roomHelper = RoomCreateHelper.newInstance(this)
                    roomHelper.setResultCallback { hasLive -> if (hasLive) dismiss() }
                    // 首个参数使用默认值
                    roomHelper.createRoom(
                        from = FromRegistry.wechat,
                        createFromStrUMeng = FromRegistry.wechat.umeng
                    )
                    return
                }
                // Another user with a null or blank live id gets a toast, and the card stays open.
                if (inkeId.isNullOrBlank()) {
                    ToastManager.show("该玩家尚未创建房间哦~")
                    return
                }
                DMGT.enterRoomById(activity, inkeId, FromRegistry.wechat)
                dismiss()
            }
            com.wellara.chorus.R.id.superAdminMgrUser -> {
                // Opening the manager needs a user, but the dialog closes either way.
                user?.let { DMGT.openUserManager(view?.context, it.id) }
                dismiss()
            }
            com.wellara.chorus.R.id.btnFollow -> toggleFollow()
            com.wellara.chorus.R.id.btnPrivateChat -> {
                openPrivateChat()
                dismiss()
            }
            com.wellara.chorus.R.id.btnReply -> {
                // The reply target is delivered 100 ms later through the room's private-chat
                // listener, after dismiss has been called; the runnable reads user at that time.
                requireView().findViewById<Button>(R.id.btnReply).postDelayed({
                    val listener = RoomManager.ins().privateChatListener
                    user?.let { listener?.onUserSelected(it) }
                }, 100L)
                dismiss()
            }
            com.wellara.chorus.R.id.userPortrait, com.wellara.chorus.R.id.btnMyHome -> {
                // The portrait and the home button both open the profile; a null user sends id 0.
                DMGT.openUserProfileFrom(activity, user?.id ?: 0, "room")
                dismiss()
            }
        }
    }

    /**
     * 查找该用户的麦位信息
     */
    private fun findMicLinkInfo(): AudioLinkInfo? {
        // Scans the club's link list and returns the first entry whose user id matches; with a
        // null user, an entry with a null user also matches.
        val club = ClubManager.getInstance()
        val linkList = club.getLinkInfoList()
        if (linkList != null) {
            for (item in linkList) {
                if (item.u?.id == user?.id) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * 显示举报/拉黑菜单
     */
    private fun showReportOrBlockMenu() {
        val builder = IkBottomSheetDialog.MenuBuilder(context)
        // Block state is read once, when the menu opens, so the label and the chosen action both
        // follow that snapshot; a missing value counts as not blocked.
        val isBlocked = viewModel?.getBlockStateLiveData()?.value ?: false

        val list = java.util.ArrayList<String>()
        list.add("举报")
        list.add(if (isBlocked) "解除拉黑" else "拉黑")
        builder.setItems(list, IkBottomSheetDialog.OnMenuItemSelectedListener { dialog, index ->
            if (index == 1) {
                if (isBlocked) {
                    viewModel?.unblockUser(user?.id)
                } else {
                    viewModel?.blockUser(user?.id)
                }
            } else {
                openManagePage()
            }
            dialog.dismiss()
        })
        builder.setNegativeButton("取消", null)
        builder.createAndShow()
    }

    /**
     * 拉黑状态下的解除拉黑并关注提示
     */
    private fun showUnblockAndFollowDialog() {
        // On confirm, unblock and then follow are issued one after the other from the same
        // handler.
        IkAlertDialog.Builder(context)
            .setMessage("你已拉黑对方，是否解除拉黑并关注？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                viewModel?.unblockUser(user?.id)
                viewModel?.follow(user)
            })
            .show()
    }

    /**
     * 打开私聊
     */
    private fun openPrivateChat() {
        // Tracks entering messages from the user card; a null user is recorded as the string
        // "null".
        val trackData = TrackMessEnter().apply {
            obj_uid = user?.id.toString()
            enter = "live_user_card"
        }
        Trackers.getInstance().sendTrackData(trackData)
        DMGT.openChatDialog(activity, user, 1, false, "", "mess", "live")
    }

    /**
     * 展示弹窗
     */
    fun showDialog(activity: FragmentActivity?) {
        activity?.let {
            // The fragment is added under a fixed tag, and the room dialog flag is raised only
            // while in a room.
            show(it.supportFragmentManager, "RoomUserInfoDialog1")
            if (RoomManager.ins().isInRoom) {
                RoomDialogManager.ins().setDialogShowing(true)
            }
        }
    }

    /**
     * 关闭弹窗
     */
    override fun dismiss() {
        // Mirrors showDialog: after the fragment is dismissed, clears the room dialog flag and
        // detaches the observers.
        super.dismiss()
        if (RoomManager.ins().isInRoom) {
            RoomDialogManager.ins().setDialogShowing(false)
        }
        unobserveViewModel()
    }

    override fun onCancel(dialog: DialogInterface) {
        // A cancel ends here, not in the dismiss override, so the same cleanup is repeated.
        super.onCancel(dialog)
        if (RoomManager.ins().isInRoom) {
            RoomDialogManager.ins().setDialogShowing(false)
        }
        unobserveViewModel()
    }

    /**
     * 关注/取关逻辑
     */
    private fun toggleFollow() {
        // When checkLogin fails, nothing else runs, including tracking.
        if (!UserManager.ins().checkLogin(context)) {
            return
        }
        // Following leads to unfollow. Not following leads to follow, unless the block state is
        // true, in which case the unblock-and-follow prompt is shown instead. A null user issues
        // neither.
        if (user != null && user?.isFollowing == true) {
            viewModel?.unfollow(user)
        } else if (user != null && user?.isFollowing != true) {
            val isBlocked = viewModel?.getBlockStateLiveData()?.value
            if (isBlocked == true) {
                showUnblockAndFollowDialog()
            } else {
                viewModel?.follow(user)
            }
        }

        val creator = RoomManager.ins().currentLive?.creator
        // Tracking runs on every logged-in tap, even when no request was issued. The action code
        // is "2" if isFollowing is true at this moment and "1" otherwise, and the role is "liver"
        // when the shown user is the room creator.
        LegacyTrackers.sendFollowAction(
            user?.id ?: 0,
            RoomManager.ins().from.sourceName,
            if (user?.isFollowing == true) "2" else "1",
            RoomManager.ins().roomId,
            "1",
            if (creator?.id == user?.id) "liver" else "user",
            "2",
            from ?: ""
        )
    }

    /**
     * 打开举报管理页
     */
    private fun openManagePage() {
        // The same creator comparison picks both the liver flag and the reason list.
        val isLiverReport = user != null && user?.id == RoomManager.ins().creator.id
        val reportedId = user?.id ?: 0

        val reasons = ReportReasonManager.getInstance().getReasons(
            user != null && user?.id == RoomManager.ins().creator.id
        )
        DMGT.showReportDialog(
            activity,
            isLiverReport,
            reportedId,
            RoomManager.ins().roomId,
            reasons,
            null,
            "room"
        )
    }

    /**
     * 下麦二次确认
     */
    private fun showOffMicConfirm() {
        // The card is dismissed right after the confirm dialog is shown, so the confirmation
        // stands on its own; confirming posts ClubQuitMicEvent.
        IkAlertDialog.Builder(context)
            .setTitle3("提示")
            .setMessage("确定要下麦吗？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定", QuitMicClickListener)
            .show()
        dismiss()
    }

    /**
     * 下麦确认回调
     */
    private object QuitMicClickListener : DialogInterface.OnClickListener {
        /**
         * A stateless singleton listener that only posts the event, so it keeps no reference to
         * the dialog.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            EventBus.getDefault().post(ClubQuitMicEvent())
        }
    }

    /**
     * 更新关注按钮样式
     */
    private fun updateFollowButton(view: TextView, isFollow: Boolean?) {
        // Skipped when there is no user or the state is unknown; otherwise the relation returned
        // by updateFollowText becomes user.relation before the button is styled.
        if (user == null || isFollow == null) {
            return
        }
        user?.relation = UserViewUtils.updateFollowText(view, user?.relation, isFollow)
        UserViewUtils.applyFollowStyle(view, user?.relation)
    }

    companion object {
        /**
         * 静态构造
         */
        fun newInstance(model: UserModel?, from: String?): RoomUserInfoDialog {
            // The model goes under "user_info" and the source under "from", the keys initData
            // reads back.
            val dialog = RoomUserInfoDialog()
            val bundle = Bundle()
            bundle.putParcelable("user_info", model)
            bundle.putString("from", from)
            dialog.arguments = bundle
            return dialog
        }

        /**
         * 从 Activity 展示
         */
        fun showFromActivity(activity: FragmentActivity?, userInfo: UserModel, from: String) {
            newInstance(userInfo, from).showDialog(activity)
        }

        /**
         * Java-side entry: a null user shows nothing, a null from counts as "".
         */
        fun show(context: Context?, userInfo: UserModel?, from: String?) {
            userInfo ?: return
            showFromContext(context, userInfo, from ?: "")
        }

        /**
         * 便捷展示
         */
        fun showFromContext(context: Context?, userInfo: UserModel, from: String) {
            // Only a FragmentActivity can host the dialog; any other context, including null, only
            // logs an error.
            when (context) {
                is FragmentActivity -> showFromActivity(context, userInfo, from)
                else -> {
                    AppLogger.e("show RoomUserInfoDialog fail, context is not FragmentActivity")
                }
            }
        }
    }
}
