/*
 * Shows the signed-in user's own page. It inflates the layout, sends every clickable row to one
 * onClick dispatcher, and fills the header from MineViewModel LiveData while the fragment is
 * resumed. Observers are attached in onResume only while mineStatus equals 3, a value replaced by
 * each Counter event arriving over EventBus, and they are detached in every onPause. Most clicks
 * open other screens or web pages, some only after a login check, while the union row first asks
 * AdultVerifyPresenter, whose answer comes back through onVerifyResult. A one-time room notice is
 * hidden by a tap or a 5-second timer, and the dismissal is stored in MMKV.
 */
package com.quavatro.cyvozo.business.user.account.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.galleza.android.wallet.WalletManager
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.business.user.account.ui.revenue.RevenuePrepareDialog
import com.quavatro.cyvozo.business.user.account.ui.viewmodel.MineViewModel
import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel
import com.quavatro.cyvozo.business.user.room.MineRoomsActivity
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.common.util.UrlHostResolver
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.event.Counter
import com.quavatro.cyvozo.mechanism.font.TypefaceCache
import com.quavatro.cyvozo.mechanism.network.H5Url
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter
import com.quavatro.cyvozo.mechanism.servicecenter.message.MessageService
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam
import com.quavatro.cyvozo.mechanism.track.codegen.TrackAccountClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMyRoomClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSkillAddClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUCGroupClick
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.user.privilege.PrivilegeActivity
import com.quavatro.cyvozo.user.safety.AdultVerifyContract
import com.quavatro.cyvozo.user.safety.verify.AdultVerifyPresenter
import com.quavatro.cyvozo.user.skill.activity.SkillCertificationActivity
import com.quavatro.cyvozo.user.skill.widget.SkillCardView
import com.tencent.mmkv.MMKV
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.fragment_mine.*
import java.math.BigDecimal

/**
 * Serves as the click listener for every view wired in setupClickListeners and as the verify
 * callback for safetyChecker, so both flows end in methods of this class.
 */
class MineFragment : Fragment(), View.OnClickListener, AdultVerifyContract.VerifyCallback {
    
    /**
     * Assigned in onViewCreated. registerObservers and unregisterObservers run from onResume and
     * onPause, which come after view creation, so the field is set by the time they use it.
     */
    private lateinit var mineViewModel: MineViewModel
    /**
     * Holds the last user pushed by userObserver, which may be null. The avatar, user id and
     * privilege clicks do nothing while it is null.
     */
    private var userModel: UserModel? = null
    /**
     * Created in onViewCreated with this fragment as its view, and its results arrive in
     * onVerifyResult.
     */
    private var safetyChecker: AdultVerifyPresenter? = null

    /**
     * Starts at 3 and is overwritten by the count of each Counter event. onResume registers
     * observers and refreshes the first-charge indicator only while it equals 3.
     */
    private var mineStatus = 3

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guard stops a later onViewCreated, after the view is recreated, from registering
        // twice. Unregistering waits until onDestroy, so events keep updating mineStatus while no
        // view exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Check for the new room notice
        val mmkv = MMKV.defaultMMKV()
        // The default is true, so the notice keeps showing until the tap below or hideNoticeTask
        // stores false.
        if (mmkv.decodeBool("MINE_ROOM_NOTICE", true)) {
            notice_overlay.visibility = View.VISIBLE
            notice_overlay.setOnClickListener {
                // A tap that ClickUtils rejects as too fast is ignored and leaves the notice
                // visible.
                if (!ClickUtils.isFastClick(it)) {
                    notice_overlay.visibility = View.GONE
                    mmkv.encode("MINE_ROOM_NOTICE", false)
                }
            }
            // Hides the notice after 5000 ms even without a tap. onDestroyView removes the pending
            // task so it does not run after the view is destroyed.
            mainHandler.postDelayed(hideNoticeTask, 5000)
        }
        
        // Setup click listeners
        setupClickListeners()
        
        // Initialize ViewModel
        mineViewModel = ViewModelProviders.of(this).get(MineViewModel::class.java)
        
        // Initialize safety checker
        safetyChecker = AdultVerifyPresenter().apply { setView(this@MineFragment) }
    }
    
    private fun setupClickListeners() {
        // User profile
        user_avatar.setOnClickListener(this)
        
        // Stats
        followNum.apply {
            setOnClickListener(this@MineFragment)
            // The stat numbers share one italic font loaded from assets through TypefaceCache.
            // When context is null, null assets are passed.
            typeface = TypefaceCache.getInstance().loadTypeface(this@MineFragment.context?.assets, "home_komet_pro_heavy_italic.otf")
        }
        followLabel.setOnClickListener(this)
        fansNum.apply {
            setOnClickListener(this@MineFragment)
            typeface = TypefaceCache.getInstance().loadTypeface(this@MineFragment.context?.assets, "home_komet_pro_heavy_italic.otf")
        }
        fansLabel.setOnClickListener(this)
        // The group count only gets the font, because taps for it are handled on group_container.
        groupNum.apply {
            typeface = TypefaceCache.getInstance().loadTypeface(this@MineFragment.context?.assets, "home_komet_pro_heavy_italic.otf")
        }
        group_container.setOnClickListener(this)
        
        // User info
        user_id.setOnClickListener(this)
        mine_room_group.setOnClickListener(this)
        
        // Menu items
        item_account.setOnClickListener(this)
        item_level.setOnClickListener(this)
        item_privilege.setOnClickListener(this)
        item_exchange.setOnClickListener(this)
        item_event.setOnClickListener(this)
        item_mine_union.setOnClickListener(this)
        item_mine_hall_center.setOnClickListener(this)
        item_mine_faq.setOnClickListener(this)
        item_mine_settings.setOnClickListener(this)
        
        // Skills
        skills_header.setOnClickListener(this)
        skill_card_add.setOnClickListener(this)
        // Tags the skill card with the "uc" source, the same origin value the click handlers pass.
        user_skill_card.setFrom("uc")
    }
    
    override fun onResume() {
        super.onResume()
        AppLogger.info("MineFragment ----- onResume")
        // Observers are added only in state 3. In any other state the page keeps whatever it
        // showed before.
        if (mineStatus == 3) {
            registerObservers()

            // Update first recharge indicator
            val result = WalletManager.getInstance().firstRechargeLiveData.value
            if (result != null && result.freshUser) {
                first_charge_indicator.visibility = View.VISIBLE
            } else {
                first_charge_indicator.visibility = View.GONE
            }
        }
    }
    
    override fun onPause() {
        AppLogger.info("MineFragment ----- onPause")
        // Stops any voice playing from the skill card, then detaches observers so LiveData updates
        // do not touch the view while paused.
        user_skill_card.stopVoice()
        unregisterObservers()
        super.onPause()
    }

    /**
     * Held in a field so the same Runnable instance can be posted and later removed with
     * removeCallbacks.
     */
    private val hideNoticeTask = Runnable {
        notice_overlay.visibility = View.GONE
        MMKV.defaultMMKV().encode("MINE_ROOM_NOTICE", false)
    }

    /**
     * Bound to the main looper so the posted task runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onDestroyView() {
        mainHandler.removeCallbacks(hideNoticeTask)
        super.onDestroyView()
    }

    /**
     * Pairs with the registration in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
    
    /**
     * Each observer is a field, so unregisterObservers removes the same instances added here. A
     * new lambda would not match.
     */
    private fun registerObservers() {
        mineViewModel.observeUser(userObserver)
        mineViewModel.observeExchange(exchangeVisibilityObserver)
        mineViewModel.observeRelation(relationsObserver)
        mineViewModel.observeAlbum(coverObserver)
        mineViewModel.observeHallCenter(hallCenterObserver)
    }
    
    private fun unregisterObservers() {
        mineViewModel.removeUserObserver(userObserver)
        mineViewModel.removeExchangeObserver(exchangeVisibilityObserver)
        mineViewModel.removeRelationObserver(relationsObserver)
        mineViewModel.removeAlbumObserver(coverObserver)
        mineViewModel.removeHallCenterObserver(hallCenterObserver)
    }
    
    /**
     * Keeps the latest user for the click handlers even when it is null, but binds views only for
     * a non-null user.
     */
    private val userObserver = Observer<UserModel?> { user ->
        userModel = user
        user?.let { bindUserInfo(it) }
    }
    
    /**
     * A null value leaves the row unchanged. Visibility is written only when it differs from the
     * requested state.
     */
    private val exchangeVisibilityObserver = Observer<Boolean?> { visible ->
        if (visible == true && item_exchange.visibility != View.VISIBLE) {
            item_exchange.visibility = View.VISIBLE
        } else if (visible == false && item_exchange.visibility != View.GONE) {
            item_exchange.visibility = View.GONE
        }
    }
    
    /**
     * Counts of 10000 or more are shown in units of ten thousand with one decimal. For example,
     * 12345 with scale 4 is 1.2345, rounds half-up to 1.2 and shows "1.2W"; 15500 gives "1.6W",
     * and exactly 10000 gives "1.0W". Smaller counts show as plain integers, and a null model
     * changes nothing.
     */
    private val relationsObserver = Observer<UserNumrelationsModel?> { stats ->
        stats?.let {
            // Follow count
            if (it.num_followings >= 10000) {
                val followW = BigDecimal.valueOf(it.num_followings.toLong(), 4)
                    .setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toDouble()
                followNum.text = "${followW}W"
            } else {
                followNum.text = it.num_followings.toString()
            }
            
            // Fans count
            if (it.num_followers >= 10000) {
                val fansW = BigDecimal.valueOf(it.num_followers.toLong(), 4)
                    .setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toDouble()
                fansNum.text = "${fansW}W"
            } else {
                fansNum.text = it.num_followers.toString()
            }
            
            // Group count
            groupNum.text = if (it.num_groups >= 10000) {
                val groupW = BigDecimal.valueOf(it.num_groups.toLong(), 4)
                    .setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toDouble()
                "${groupW}W"
            } else {
                it.num_groups.toString()
            }
        }
    }
    
    /**
     * The url may be null and is passed to setImageURI unchanged.
     */
    private val coverObserver = Observer<String?> { url ->
        user_cover.setImageURI(url)
    }
    
    /**
     * The safe call skips the update when the synthetic view lookup returns null.
     */
    private val hallCenterObserver = Observer<Boolean> { visible ->
        item_mine_hall_center?.visibility = if (visible) View.VISIBLE else View.GONE
    }
    
    /**
     * Gender 1 (male) selects the male overlay, and every other value selects the female one, as
     * the profile page does.
     */
    private fun bindUserInfo(user: UserModel) {
        // Update cover overlay based on gender
        if (user.gender == 1) {
            cover_overlay.setBackgroundResource(R.drawable.mine_cover_overlay_male)
        } else {
            cover_overlay.setBackgroundResource(R.drawable.mine_cover_overlay_female)
        }

        // User avatar
        user_avatar.setHeadUrls(
            user.portrait,
            user.head_frame_url,
            user.head_frame_dy_url,
            user.head_frame_dy_diy_url
        )

        // Username
        user_name.text = user.nick

        // User ID (K遇号)
        val displayId = if (TextUtils.isEmpty(user.good_id)) {
            // A null or empty good_id falls back to the numeric id, so the label is never blank.
            user.id.toString()
        } else {
            user.good_id
        }
        user_id.text = String.format("K遇号：%s", displayId)

        // Verify tags
        UserViewUtils.showVerifyIcons(
            user.selectedVerifyList,
            user_tags,
            user.level,
            user.gender,
            18
        )

        // Skill card
        if (SkillCardView.hasActiveCard(user.skillCardInfo)) {
            // hasActiveCard decides whether the filled skill card or the add button is shown, and
            // the two are never visible together.
            user_skill_card.visibility = View.VISIBLE
            user_skill_card.bind(user.skillCardInfo)
            skill_card_add.visibility = View.GONE
        } else {
            user_skill_card.visibility = View.GONE
            skill_card_add.visibility = View.VISIBLE
        }
    }
    
    override fun onClick(v: View?) {
        // A null view, or a click that ClickUtils judges too fast, is dropped before any routing.
        if (v == null || ClickUtils.isFastClick(v)) return
        
        when (v.id) {
            R.id.user_avatar -> onAvatarClick()
            R.id.followNum, R.id.followLabel -> {
                // If checkLogin returns false the handler returns early and nothing opens.
                if (!UserManager.getInstance().checkLogin(context)) return
                DMGT.openUserRelationship(context, "uc", "follow_type")
            }
            R.id.fansNum, R.id.fansLabel -> {
                if (!UserManager.getInstance().checkLogin(context)) return
                DMGT.openUserRelationship(context, "uc", "fans_type")
            }
            R.id.group_container -> {
                if (!UserManager.getInstance().checkLogin(context)) return
                DMGT.openUserRelationship(context, "uc", "group_type")
                // The group tap also sends a tracking event with enter "uc" and tab_key "group",
                // but only after the login check passes.
                val trackUCGroupClick = TrackUCGroupClick().apply {
                    this.enter = "uc"
                    this.tab_key = "group"
                }
                Trackers.getInstance().sendTrackData(trackUCGroupClick)
            }
            R.id.user_id -> {
                // Copies the numeric user.id, even when the label shows good_id.
                userModel?.let { user ->
                    UserViewUtils.copyToClipboardWithToast(context, user.id.toString(), true)
                }
            }
            R.id.item_account -> {
                // requireContext throws if the fragment is detached, unlike the nullable context
                // used by the other rows.
                ServiceCenter.get<MessageService>(MessageService::class.java).sendWithTag(requireContext(), "uc", "click_charge")
                Trackers.getInstance().sendTrackData(TrackAccountClick())
            }
            R.id.item_level -> {
                val param = WebKitParam(H5Url.USER_LEVEL.url).apply { setFrom("uc") }
                InKeWebActivity.openLink(context, param)
            }
            R.id.item_privilege -> {
                // Does nothing until userObserver has supplied a user.
                userModel?.let {
                    PrivilegeActivity.launch(context, it.verify_list)
                }
            }
            R.id.item_exchange -> {
                context?.let {
                    MineConvertActivity.start(it)
                }
            }
            R.id.item_event -> {
                val param = WebKitParam(H5Url.EVENT_CENTER.url).apply { setFrom("uc") }
                InKeWebActivity.openLink(context, param)
            }
            R.id.item_mine_union -> {
                // Only starts the check. What opens next depends on the code passed back to
                // onVerifyResult.
                safetyChecker?.requestVerify(UserManager.getInstance().uid)
            }
            R.id.item_mine_hall_center -> {
                RevenuePrepareDialog.show(requireContext())
            }
            R.id.item_mine_faq -> {
                // The page gets a title from string resources and a url that UrlHostResolver
                // builds from a template string.
                val param = WebKitParam(
                    ContextUtils.getString(R.string.settings_feedback),
                    UrlHostResolver.resolveUrl("Kefu_HOST/help-feedback/index.html?appid=5")
                )
                InKeWebActivity.openLink(context, param)
            }
            R.id.item_mine_settings -> {
                DMGT.openUserSetting(context)
            }
            R.id.mine_room_group -> {
                context?.let {
                    MineRoomsActivity.start(it)
                }
                val trackMyRoomClick = TrackMyRoomClick()
                Trackers.getInstance().sendTrackData(trackMyRoomClick)
            }
            R.id.skills_header, R.id.skill_card_add -> {
                // The skills header and the add button open the same screen and send the same
                // tracking event.
                SkillCertificationActivity.start(activity)
                val trackSkillAddClick = TrackSkillAddClick()
                Trackers.getInstance().sendTrackData(trackSkillAddClick)
            }
        }
    }
    
    private fun onAvatarClick() {
        // Opens the profile with this user's id only when login passes and a user has been loaded.
        if (!UserManager.getInstance().checkLogin(context)) return
        userModel?.let {
            DMGT.openUserProfileFrom(context, it.id, "uc")
        }
    }
    
    // AdultVerifyContract.VerifyCallback implementation
    override fun onVerifyResult(code: Int, hasAuthed: Boolean) {
        // Code 1 opens the guild page; any other code asks for real-name verification
        when (code) {
            1 -> {
                val param = WebKitParam(H5Url.SOCIATY.url).apply { setFrom("uc") }
                InKeWebActivity.openLink(context, param)
            }
            else -> {
                // Passes code == -2 as the dialog's flag. A context that is not an Activity is
                // passed as null.
                DMGT.showRealNameDialog(
                    context as? Activity,
                    code == -2,
                    ContextUtils.getString(R.string.tip_need_real_name)
                )
            }
        }
    }
    
    // EventBus subscriber
    fun onEventMainThread(counter: Counter?) {
        // EventBus delivers this method on the main thread because of its onEventMainThread name.
        // Null events are ignored, and the new count only takes effect at the next onResume.
        counter?.let {
            mineStatus = it.count
        }
    }
}
