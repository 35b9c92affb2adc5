/*
 * Shows a user's profile page, either the signed-in user's own page or another user's. It reads
 * the target user id from the launch extras, and every onStart asks UserProfileViewModel to load
 * the data. LiveData observers then fill the header, album pager, follow counts, relation button,
 * honor cards and admin entry. A BottomSheetBehavior scroll sheet lies over a square album: when
 * the sheet is expanded, a main-looper Handler loop auto-advances the album, and any other sheet
 * state stops it, while scrolling the sheet tints the title bar. Every registered click goes
 * through one onClick keyed by view id, and the companion launch helpers send users who are not
 * logged in to login instead of opening the page.
 */
package com.quavatro.cyvozo.business.user.account

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.display.DisplayUtil
import com.galleza.common.ui.util.DensityUtils
import com.galleza.common.ui.util.Reflect
import com.galleza.common.ui.util.ThemeUtils
import com.galleza.common.ui.widget.IkTitleBar
import com.galleza.honor.model.HonorCardModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper
import com.quavatro.cyvozo.base.utils.permission.InkePermission
import com.quavatro.cyvozo.business.main.ui.MainActivity
import com.quavatro.cyvozo.business.user.account.constant.UserInfoPageConstants
import com.quavatro.cyvozo.business.user.account.permission.UserGroupPermissionBean
import com.quavatro.cyvozo.business.user.account.ui.UserInfoDetailActivity
import com.quavatro.cyvozo.business.user.account.ui.UserInfoDetailTipsView
import com.quavatro.cyvozo.business.user.account.ui.view.UserProfileGiftWall
import com.quavatro.cyvozo.business.user.account.ui.view.UserProfileHonorCardView
import com.quavatro.cyvozo.business.user.account.ui.widget.date.BirthdayHelper
import com.quavatro.cyvozo.business.user.account.vip.UserVipRoomActivity
import com.quavatro.cyvozo.business.user.account.widget.AlbumAdapter
import com.quavatro.cyvozo.business.user.account.widget.AlbumFadeScroller
import com.quavatro.cyvozo.business.user.account.widget.AlbumPageTransformer
import com.quavatro.cyvozo.business.user.account.widget.ViewTintHelper
import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView
import com.quavatro.cyvozo.business.user.search.tracking.SearchTrackers
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.common.util.UserViewUtils
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.event.Token
import com.quavatro.cyvozo.mechanism.font.TypefaceCache
import com.quavatro.cyvozo.mechanism.image.BitmapUtils
import com.quavatro.cyvozo.mechanism.image2.ImageFileUtils
import com.quavatro.cyvozo.mechanism.image2.ImageLoader
import com.quavatro.cyvozo.mechanism.log.StartupTracker
import com.quavatro.cyvozo.mechanism.network.H5Url
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserProfileArrow
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserProfileComplete
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.user.gift.model.entity.UserGiftBean
import com.quavatro.cyvozo.user.room.model.entity.UserRelationRoomModel
import com.quavatro.cyvozo.user.skill.activity.SkillCertificationActivity
import com.quavatro.cyvozo.user.skill.widget.IkUIViewPager
import com.quavatro.cyvozo.user.skill.widget.SkillCardView
import com.quavatro.cyvozo.user.skill.widget.SmallerSkillCardView
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.atomic.AtomicInteger

/**
 * Acts as the single click listener for every view registered in initViews and the observers, and
 * as the permission callback target that InkePermission reports storage-permission results to.
 */
@ActivityConfig(immersive = true)
class UserProfileActivity : CyvoZoBaseActivity(), View.OnClickListener, InkePermission.PermissionCallbacks {
  /**
   * Assigned in onCreate only after initViews, so any access before that point throws because the
   * property is lateinit.
   */
  private lateinit var viewModel: UserProfileViewModel
  /**
   * Rebuilt in onNewIntent so relation actions always target the userId read from the latest
   * intent.
   */
  private lateinit var optionPresenter: UserRelationActions

  // data
  private var userId = 0
  /**
   * When true, the chat button finishes this screen instead of opening a new chat.
   */
  private var fromPrivateChat = false
  /**
   * Passed to UserRelationActions as an empty string when null; the chat click also uses it to
   * pick which tracking event to send.
   */
  private var sourceFrom: String? = null
  /**
   * Zero or below means the page was not opened from a group; a positive value triggers the group
   * permission lookup and changes the admin entry URL.
   */
  private var groupChatId = 0
  /**
   * Mirrors the latest superAdmin value; onClick uses it to choose between the two admin H5 pages.
   */
  private var isManagerGroup = false
  /**
   * Half of the screen height minus its width. Example: on a 1080x2340 screen it is (2340-1080)/2
   * = 630, so onSlide moves the album top from 630 at slideOffset 0 to 0 at slideOffset 1.
   */
  private var albumScrollRange = 0
  /**
   * Kept so the sheet scroll listener can retint the back icon; set once in initViews.
   */
  private var navDrawable: Drawable? = null
  /**
   * Null until the user model arrives, because the icon (edit or more) depends on whether the page
   * is the viewer's own; the scroll listener skips tinting while it is null.
   */
  private var actionDrawable: Drawable? = null
  /**
   * Null until setupBottomSheet runs; onResume and onBackPressed check for null before reading its
   * state.
   */
  private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
  /**
   * True while the first-visit tips overlay is on screen; tapping it or detaching the window
   * clears it and stores the preference flag as false, so the tips appear at most once.
   */
  private var isTipsShowing = false

  /**
   * Order matters: the layout must be set before any findViewById, extras must be read before
   * initViews because the tips decision compares userId with the current uid, and observers are
   * registered last. Data loading itself happens in onStart.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_user_profile)
    readIntentExtras()
    initViews()

    viewModel = ViewModelProviders.of(this).get(UserProfileViewModel::class.java)
    optionPresenter = UserRelationActions(this, viewModel, userId, sourceFrom ?: "")
    observeViewModel()
  }

  /**
   * EXTRA_USER_ID wins over EXTRA_USER_MODEL. If neither is present, userId keeps its previous
   * value: 0 on first creation, or the old id when called from onNewIntent. The other extras are
   * always re-read and fall back to their defaults.
   */
  private fun readIntentExtras() {
    if (intent.hasExtra(EXTRA_USER_ID)) {
      userId = intent.getIntExtra(EXTRA_USER_ID, 0)
    } else if (intent.hasExtra(EXTRA_USER_MODEL)) {
      val userModel = intent.getParcelableExtra<UserModel>(EXTRA_USER_MODEL)
      userId = userModel?.id ?: 0
    }
    fromPrivateChat = intent.getBooleanExtra(EXTRA_FROM_PRIVATE_CHAT, false)
    sourceFrom = intent.getStringExtra(EXTRA_SOURCE_FROM)
    groupChatId = intent.getIntExtra(EXTRA_GROUP_CHAT_ID, 0)
    // Startup tracking fires only when MainActivity.isActivityAlive is false and the id is not -1.
    if (userId != -1 && !MainActivity.isActivityAlive) {
      StartupTracker.trackStartup(2)
    }
  }

  private fun initViews() {
    navDrawable = resources.getDrawable(R.drawable.ic_action_back_light)

    // status bar
    var titleContainer = findViewById<FrameLayout>(R.id.title_bar_container)
    val params = titleContainer.layoutParams
    // The layout params object is changed in place without setLayoutParams; this works because the
    // view has not been laid out yet. The container is sized to the status bar height plus 45dp,
    // so the title bar sits below the status bar in immersive mode.
    params.height = DisplayUtil.getStatusBarHeight(this) + DensityUtils.dp(45f)

    val titleBar = findViewById<IkTitleBar>(R.id.title_bar)
    titleBar.setNavDrawable(navDrawable)
    titleBar.setNavListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        onBackPressed()
      }
    })
    val screenWidth = DensityUtils.screenWidth(this)
    val screenHeight = DensityUtils.screenHeight(this)
    // Also used by setupBottomSheet through the same screen dimensions, which keeps the album
    // movement and the sheet geometry consistent.
    albumScrollRange = (screenHeight - screenWidth) / 2
    var albumContainer = findViewById<FrameLayout>(R.id.user_album_container)
    // Makes the album container square, as tall as the screen is wide.
    albumContainer.layoutParams.height = screenWidth

    // album
    val albumViewPager = findViewById<IkUIViewPager>(R.id.album_view_pager)
    // Temporary value; the album observer lowers it to 5 once pictures arrive.
    albumViewPager.offscreenPageLimit = 6

    // bottom sheet
    setupBottomSheet(screenWidth, screenHeight)
    // Each of these routes to onClick. The follow button is absent here because its listener is
    // attached only when the first relationType value arrives.
    findViewById<TextView>(R.id.user_id).setOnClickListener(this)
    findViewById<TextView>(R.id.super_manager_enter).setOnClickListener(this)
    findViewById<LinearLayout>(R.id.live_state).setOnClickListener(this)
    findViewById<LinearLayout>(R.id.user_action_chat).setOnClickListener(this)
    findViewById<ImageButton>(R.id.album_download_button).setOnClickListener(this)
    findViewById<TextView>(R.id.follow_label).setOnClickListener(this)
    findViewById<TextView>(R.id.follow_num).setOnClickListener(this)
    findViewById<TextView>(R.id.following_num).setOnClickListener(this)
    findViewById<TextView>(R.id.following_label).setOnClickListener(this)
    findViewById<TextView>(R.id.complete_material_layout).setOnClickListener(this)
    findViewById<ImageView>(R.id.complete_material_icon).setOnClickListener(this)
    findViewById<ImageView>(R.id.user_info_detail).setOnClickListener(this)
    findViewById<LinearLayout>(R.id.user_labels).setOnClickListener(this)
    findViewById<TextView>(R.id.room_vip_enter).setOnClickListener(this)

    //add user info detail first enter view
    isTipsShowing = userId != UserManager.ins().uid && PreferenceHelper.getBoolean(
      UserInfoPageConstants.firstEnterKey, true
    ).get()
    // Shown only on other users' pages, and only while the first-enter preference is still at its
    // default of true.
    if (isTipsShowing) {
      findViewById<FrameLayout>(R.id.top_layout).visibility = View.VISIBLE
      val detailTipsView = UserInfoDetailTipsView(this)
      detailTipsView.onViewHidden()
      findViewById<FrameLayout>(R.id.top_layout).addView(detailTipsView)
      detailTipsView.isClickable = true
      detailTipsView.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
          findViewById<FrameLayout>(R.id.top_layout).visibility = View.GONE
          detailTipsView.stopAnimations()
          isTipsShowing = false
          PreferenceHelper.getBoolean(
            UserInfoPageConstants.firstEnterKey, true
          ).set(false)
        }
      })
      // Posted so that the detail icon has been laid out and getLocationInWindow returns real
      // coordinates. X is shifted right by a quarter of the icon's measured width; an icon at
      // x=900 and 80px wide puts the circle at 920.
      detailTipsView.post(object : Runnable {
        override fun run() {
          val location = intArrayOf(0, 0)
          findViewById<ImageView>(R.id.user_info_detail).getLocationInWindow(location)
          location[0] = location[0] + findViewById<ImageView>(R.id.user_info_detail).measuredWidth / 4
          detailTipsView.setCirclePosition(location[0], location[1])
        }
      })
    }
    findViewById<SmallerSkillCardView>(R.id.user_skill_card).setFrom("user")
    val follow_num = findViewById<TextView>(R.id.follow_num)
    follow_num.typeface = TypefaceCache.getInstance()
      .loadTypeface(getAssets(), "home_komet_pro_heavy_italic.otf")

    val following_num = findViewById<TextView>(R.id.following_num)
    following_num.typeface = TypefaceCache.getInstance()
      .loadTypeface(getAssets(), "home_komet_pro_heavy_italic.otf")

    val user_name = findViewById<TextView>(R.id.user_name)
    // A TextView must be selected for marquee ellipsizing to scroll.
    user_name.isSelected = true
  }

  /**
   * setIntent has to come first so readIntentExtras sees the new extras. Observers stay
   * registered, and fresh data is loaded only when onStart runs afterwards.
   */
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    setIntent(intent)
    readIntentExtras()
    optionPresenter = UserRelationActions(this, viewModel, userId, sourceFrom ?: "")
  }

  /**
   * Reloads all profile data each time the screen becomes visible again, for example after
   * returning from the edit page.
   */
  override fun onStart() {
    super.onStart()
    requestData()
  }

  override fun onPause() {
    // Cancels the pending album switch and resets the page transformer before the activity leaves
    // the foreground.
    stopAlbumAutoScrollInternal()
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    // Restarts auto-scroll only in the expanded state, matching the rule in onStateChanged.
    if (bottomSheetBehavior != null && bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
      startAlbumAutoScrollInternal(true)
    }
  }

  override fun onStop() {
    findViewById<SmallerSkillCardView>(R.id.user_skill_card).stopVoice()
    super.onStop()
  }

  /**
   * If the window goes away while the tips are still showing, the flag is stored as false anyway,
   * so the tips never reappear on the next visit.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    if (isTipsShowing) {
      isTipsShowing = false
      PreferenceHelper.getBoolean(
        UserInfoPageConstants.firstEnterKey, true
      ).set(false)
    }
  }

  /**
   * When the sheet is not expanded, the first back press only re-expands it; a later back press
   * with the sheet expanded leaves the screen.
   */
  override fun onBackPressed() {
    val sheet = bottomSheetBehavior
    if (sheet != null) {
      if (sheet.state != BottomSheetBehavior.STATE_EXPANDED) {
        sheet.state = BottomSheetBehavior.STATE_EXPANDED
        return
      }
    }
    super.onBackPressed()
  }

  override fun onPermissionsDenied(requestCode: Int, perms: List<String?>?) {
    // Shows the storage explanation dialog only when the first denied permission equals the first
    // storage permission; all other denials are ignored.
    if (perms != null && perms.size > 0 && (perms[0] == PermissionHelper.storagePermission[0])) {
      PermissionHelper.showPermissionDialog(this, PermissionHelper.buildStorageTip(), "", false)
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int, permissions: Array<out String>, grantResults: IntArray
  ) {
    // Hands the result to InkePermission, which reports back through onPermissionsGranted or
    // onPermissionsDenied on this activity.
    InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }

  /**
   * Each LiveData drives one region of the page. Observers are bound to this activity's lifecycle,
   * so updates arrive only while it is at least started.
   */
  private fun observeViewModel() {
    viewModel.userModel.observe(
      this,
      Observer<UserModel?> { userModel ->
          if (userModel != null) {
            // Own page: hide the follow and chat actions, show the edit icon and the skills
            // certification entry, and evaluate the complete-profile prompt. Other users' pages
            // get the more-options menu instead.
            val isSelf = userModel.id == UserManager.ins().uid
            if (isSelf) {
              findViewById<LinearLayout>(R.id.user_actions).visibility = View.GONE
              actionDrawable = resources.getDrawable(R.drawable.ic_title_action_edit)
              findViewById<IkTitleBar>(R.id.title_bar).setActionIcon(
                actionDrawable,
                object : View.OnClickListener {
                  override fun onClick(v: View) {
                    // Guards against double taps opening the edit page twice.
                    if (!ClickUtils.isFastClick(v)) {
                      DMGT.openUserInfoEdit(this@UserProfileActivity, "", "")
                    }
                  }
                })
              findViewById<ConstraintLayout>(R.id.skills_header).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                  SkillCertificationActivity.start(this@UserProfileActivity)
                }
              })
              val skillsHeaderTitle = findViewById<TextView>(R.id.skills_header_title)
              skillsHeaderTitle.text = ""
              val skillCardEdit = findViewById<ImageView>(R.id.skill_card_edit)
              skillCardEdit.visibility = View.VISIBLE
              refreshCompleteMaterialLayout()
            } else {
              findViewById<LinearLayout>(R.id.user_actions).visibility = View.VISIBLE
              // Other users never see the complete-profile prompt, so both views are hidden
              // outright.
              findViewById<TextView>(R.id.complete_material_layout).visibility = View.GONE
              findViewById<ImageView>(R.id.complete_material_icon).visibility = View.GONE
              actionDrawable = resources.getDrawable(R.drawable.ic_title_action_more)
              findViewById<IkTitleBar>(R.id.title_bar).setActionIcon(
                actionDrawable,
                object : View.OnClickListener {
                  override fun onClick(v: View) {
                    if (!ClickUtils.isFastClick(v)) {
                      optionPresenter.showMoreMenu()
                    }
                  }
                })
              val skillsHeaderTitle = findViewById<TextView>(R.id.skills_header_title)
              skillsHeaderTitle.text = ""
              val skillCardEdit = findViewById<ImageView>(R.id.skill_card_edit)
              skillCardEdit.visibility = View.GONE
            }
            // base info
            findViewById<UserHeadView>(R.id.user_avatar).setHeadUrls(
              userModel.portrait,
              userModel.head_frame_url,
              userModel.head_frame_dy_url,
              userModel.head_frame_dy_diy_url
            )
            findViewById<TextView>(R.id.user_name).text = userModel.nick
            // Shows good_id when it is non-empty; otherwise falls back to the numeric id.
            val userGoodId = if (TextUtils.isEmpty(
                userModel.good_id
              )
            ) userModel.id.toString() else userModel.good_id
            findViewById<TextView>(R.id.user_id).setText(String.format("", userGoodId))

            // gender
            val isMale = userModel.gender == 1
            if (isMale) {
              findViewById<TextView>(R.id.user_gender_male).visibility = View.VISIBLE
              findViewById<TextView>(R.id.user_gender_female).visibility = View.GONE
              findViewById<View>(R.id.album_overlay).setBackgroundResource(R.drawable.user_album_cover_overlay_male)
              findViewById<CoordinatorLayout>(R.id.root).setBackgroundResource(R.drawable.user_profile_male_background)
            } else {
              findViewById<TextView>(R.id.user_gender_male).visibility = View.GONE
              findViewById<TextView>(R.id.user_gender_female).visibility = View.VISIBLE
              findViewById<View>(R.id.album_overlay).setBackgroundResource(R.drawable.user_album_cover_overlay_female)
              findViewById<CoordinatorLayout>(R.id.root).setBackgroundResource(R.drawable.user_profile_female_background)
            }

            // birthday => age, sign
            val calendar = BirthdayHelper.parseCalendar(userModel.birth)
            if (calendar != null) {
              val signTxt = BirthdayHelper.getZodiacSign(calendar)
              if (TextUtils.isEmpty(signTxt)) {
                findViewById<TextView>(R.id.user_star_sign).visibility = View.GONE
              } else {
                findViewById<TextView>(R.id.user_star_sign).visibility = View.VISIBLE
                findViewById<TextView>(R.id.user_star_sign).setText(signTxt)
              }
              findViewById<TextView>(R.id.user_age).visibility = View.VISIBLE
              val userAge = BirthdayHelper.getAge(calendar)
              findViewById<TextView>(R.id.user_age).setText(String.format("", userAge))
            } else {
              findViewById<TextView>(R.id.user_age).visibility = View.GONE
              findViewById<TextView>(R.id.user_star_sign).visibility = View.GONE
            }
            findViewById<TextView>(R.id.user_hometown).setText(
              userModel.getHomeTownCity(
                userModel.hometown
              )
            )
            val describe: String = if (TextUtils.isEmpty(
                userModel.description
              )
            ) "喜欢我就点点关注吧～" else userModel.description
            findViewById<TextView>(R.id.user_profiles).text = describe

            // verify
            UserViewUtils.showVerifyIcons(
              userModel.getSelectedVerifyList(),
              findViewById<LinearLayout>(R.id.flow_layout),
              userModel.level,
              userModel.gender,
              18
            )

            // height, weight
            bindHeightWeight(userModel)

            // skills card
            if (SkillCardView.hasActiveCard(userModel.skillCardInfo)) {
              findViewById<LinearLayout>(R.id.skills_panel).visibility = View.VISIBLE
              findViewById<SmallerSkillCardView>(R.id.user_skill_card).visibility = View.VISIBLE
              findViewById<SmallerSkillCardView>(R.id.user_skill_card)
                .bindCardInfo(
                  userModel.skillCardInfo
                )
            } else {
              findViewById<LinearLayout>(R.id.skills_panel).visibility = View.GONE
            }
          }
      })
    viewModel.giftList
      .observe(
        this,
        Observer<List<UserGiftBean>?> { userGiftBeans ->
            findViewById<UserProfileGiftWall>(R.id.gift_panel).setGiftItems(userGiftBeans)
        })
    viewModel.albumPics
      .observe(
        this,
        Observer<List<String>?> { albumPics ->
            if (albumPics != null && !albumPics.isEmpty()) {
              findViewById<IkUIViewPager>(R.id.album_view_pager).setEnableLoop(albumPics.size >= 2)
              findViewById<IkUIViewPager>(R.id.album_view_pager).offscreenPageLimit = 5
              findViewById<TextView>(R.id.album_indicator).text = "1/" + albumPics.size
              findViewById<ImageButton>(R.id.album_download_button).visibility = View.VISIBLE
              val albumAdapter = AlbumAdapter(albumPics)
              findViewById<IkUIViewPager>(R.id.album_view_pager).setAdapter(albumAdapter)
              findViewById<IkUIViewPager>(R.id.album_view_pager)
                .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                  // The position is taken modulo the count because a looping pager's positions can
                  // exceed the number of pictures; with 3 pictures, position 4 shows "2/3".
                  override fun onPageSelected(position: Int) {
                    findViewById<TextView>(R.id.album_indicator).text =
                      "${position % albumAdapter.count + 1}/${albumAdapter.count}"
                  }
                })
            } else {
              // On a null or empty list the old adapter is left in place; only looping and the
              // download button are turned off.
              findViewById<IkUIViewPager>(R.id.album_view_pager).setEnableLoop(false)
              findViewById<ImageButton>(R.id.album_download_button).visibility = View.GONE
            }
        })
    viewModel.superAdmin
      .observe(
        this,
        Observer<Boolean?> { superAdmin ->
            if (superAdmin != null && superAdmin) {
              findViewById<TextView>(R.id.super_manager_enter).visibility = View.VISIBLE
            } else {
              findViewById<TextView>(R.id.super_manager_enter).visibility = View.GONE
              if (groupChatId > 0 && userId != UserManager.ins().uid) {
                viewModel.loadGroupPermission(groupChatId, userId)
              }
            }
            isManagerGroup = superAdmin != null && superAdmin
        })
    viewModel.livingRoom
      .observe(
        this,
        Observer<UserRelationRoomModel.UserRelationRoomData?> { roomData ->
            if (roomData != null) {
              if (roomData.isInRoom()) {
                findViewById<LinearLayout>(R.id.live_state).visibility = View.VISIBLE
                ImageLoader.loadResource(
                  findViewById<SimpleDraweeView>(R.id.live_state_icon),
                  R.drawable.user_home_living_room_icon_webp, true
                )
                findViewById<TextView>(R.id.live_state_room_name).text = roomData.live_info.name
              } else {
                findViewById<LinearLayout>(R.id.live_state).visibility = View.GONE
              }
            }
        })
    viewModel.relationNum
      .observe(
        this,
        Observer<UserNumrelationsModel?> { userNumrelationsModel ->
            if (userNumrelationsModel != null) {
              // follow_num shows num_followings and following_num shows num_followers. The count
              // group is VISIBLE only on the viewer's own page; otherwise it is INVISIBLE, so it
              // still takes up space.
              findViewById<TextView>(R.id.follow_num).text =
                userNumrelationsModel.num_followings.toString()
              val isSelf = userId == UserManager.ins().uid
              val followGroup = findViewById<Group>(R.id.follow_group)
              if (isSelf) {
                followGroup.visibility = View.VISIBLE
              } else {
                followGroup.visibility = View.INVISIBLE
              }
              // Counts of 10000 or more are shown in units of ten thousand, rounded half-up to one
              // decimal with no suffix added. For example, 12345 becomes 1.2345 and shows as 1.2,
              // and 99999 shows as 10.0.
              if (userNumrelationsModel.num_followers >= 10000) {
                val bg = BigDecimal(
                  userNumrelationsModel.num_followers.toDouble() / 10000
                )
                val finalValue = bg.setScale(1, RoundingMode.HALF_UP).toDouble()
                findViewById<TextView>(R.id.following_num).text = "$finalValue"
              } else {
                findViewById<TextView>(R.id.following_num).text =
                  userNumrelationsModel.num_followers.toString()
              }
            }
        })
    viewModel.relationType
      .observe(
        this,
        Observer<Int?> { relationType ->
            findViewById<LinearLayout>(R.id.user_action_follow).setOnClickListener(this@UserProfileActivity)
            // Values 1 and 3 both use the normal background and dark text; 3 adds the mutual icon
            // while 1 clears the icon. Every other value, including null, uses the follow icon,
            // white text and the follow background.
            if (relationType != null && relationType == 1) {
              findViewById<ImageView>(R.id.relation_state_icon)
                .setImageDrawable(null)
              findViewById<TextView>(R.id.relation_state_text).text = ""
              findViewById<TextView>(R.id.relation_state_text)
                .setTextColor(Color.parseColor("#ff333333"))
              findViewById<LinearLayout>(R.id.user_action_follow)
                .setBackgroundResource(R.drawable.user_action_normal_bg)
            } else if (relationType != null && relationType == 3) {
              findViewById<ImageView>(R.id.relation_state_icon)
                .setImageResource(R.drawable.ic_user_action_mutual)
              findViewById<TextView>(R.id.relation_state_text).text = ""
              findViewById<TextView>(R.id.relation_state_text)
                .setTextColor(Color.parseColor("#ff333333"))
              findViewById<LinearLayout>(R.id.user_action_follow)
                .setBackgroundResource(R.drawable.user_action_normal_bg)
            } else {
              findViewById<ImageView>(R.id.relation_state_icon)
                .setImageResource(R.drawable.ic_user_action_follow)
              findViewById<TextView>(R.id.relation_state_text).text = ""
              findViewById<TextView>(R.id.relation_state_text).setTextColor(Color.parseColor("#ffffffff"))
              findViewById<LinearLayout>(R.id.user_action_follow)
                .setBackgroundResource(R.drawable.user_action_follow_bg)
            }
        })
    viewModel.honorCards
      .observe(
        this,
        Observer<List<HonorCardModel>?> { honorCardModelList ->
            if (honorCardModelList == null || honorCardModelList.isEmpty()) {
              // 自己的主页 有空状态
              if (userId != UserManager.ins().uid) {
                findViewById<UserProfileHonorCardView>(R.id.honor_card_view).visibility = View.GONE
                return@Observer
              }
            }
            findViewById<UserProfileHonorCardView>(R.id.honor_card_view).visibility = View.VISIBLE
            findViewById<UserProfileHonorCardView>(R.id.honor_card_view).setCards(
              honorCardModelList as MutableList<HonorCardModel>?, userId
            )
        })
    // Nothing happens unless the result succeeded, and the entry is only ever shown here, never
    // hidden. It is shown when mine is 2 and other is 1, or when mine is 3 and other is 1 or 2.
    viewModel.groupPermission
      .observe(
        this,
        Observer<UserGroupPermissionBean> { userGroupPermissionBean ->
            if (userGroupPermissionBean.succeed) {
              val minePermission = userGroupPermissionBean.mine
              if (minePermission == 2) {
                val otherPermission = userGroupPermissionBean.other
                if (otherPermission == 1) {
                  findViewById<TextView>(R.id.super_manager_enter).visibility = View.VISIBLE
                }
              } else if (minePermission == 3) {
                val otherPermission = userGroupPermissionBean.other
                if (otherPermission in 1..2) {
                  findViewById<TextView>(R.id.super_manager_enter).visibility = View.VISIBLE
                }
              }
            }
        })
  }

  /**
   * With both height and weight present, the text is "height/weight" passed through ellipsize;
   * with only one present, that value is used as is; with neither, the view is hidden.
   */
  private fun bindHeightWeight(userModel: UserModel) {
    var heightWeightTxt: String? = ""
    if (!TextUtils.isEmpty(userModel.height)) {
      heightWeightTxt = userModel.height
      if (!TextUtils.isEmpty(userModel.weight)) {
        heightWeightTxt = ellipsize(
          ellipsize(userModel.height, "") + "/" + userModel.weight, ""
        )
      }
    } else if (!TextUtils.isEmpty(userModel.weight)) {
      heightWeightTxt = userModel.weight
    }
    if (!TextUtils.isEmpty(heightWeightTxt)) {
      findViewById<TextView>(R.id.user_height_weight).visibility = View.VISIBLE
      findViewById<TextView>(R.id.user_height_weight).text = heightWeightTxt
    } else {
      findViewById<TextView>(R.id.user_height_weight).visibility = View.GONE
    }
  }

  /**
   * Splits srcTxt on split. If there is a second part and it is non-empty, the result is the first
   * part, then split, then "..."; otherwise it is the first part followed by split. For example,
   * "a,b" with "," gives "a,...".
   */
  private fun ellipsize(srcTxt: String, split: String): String {
    val parts = TextUtils.split(srcTxt, split)
    return if (parts.size > 1 && !TextUtils.isEmpty(parts[1])) parts[0] + split + "..." else parts[0] + split
  }

  /**
   * Shows the complete-profile prompt when there is no current user or its prompt is non-zero. The
   * counter lets only the first show since the last reset animate in; later calls just restore the
   * container to WRAP_CONTENT. A prompt of 0 hides the prompt and resets the counter, so the next
   * show animates again.
   */
  private fun refreshCompleteMaterialLayout() {
    val userModel = UserManager.ins().getCurrentUser()
    if (userModel == null || userModel.prompt != 0) {
      if (labelAnimationCounter.getAndIncrement() == 0) {
        var defaultLabelHeight = 0
        var targetLabelHeight = 0
        // Runs after layout so measured sizes are real. It records the current height as the start
        // and the current height plus the icon's layout height as the target, then shrinks the
        // container by the icon's measured height. Example: a 200px container with a 40px icon
        // gives start 200 and target 240.
        findViewById<ConstraintLayout>(R.id.label_container).post(object : Runnable {
          override fun run() {
            defaultLabelHeight = findViewById<ConstraintLayout>(R.id.label_container).measuredHeight
            targetLabelHeight = findViewById<ConstraintLayout>(R.id.label_container).measuredHeight + findViewById<ImageView>(
              R.id.complete_material_icon
            ).layoutParams.height
            findViewById<ConstraintLayout>(R.id.label_container).layoutParams.height =
              findViewById<ConstraintLayout>(R.id.label_container).measuredHeight - findViewById<ImageView>(
                R.id.complete_material_icon
              ).measuredHeight
            findViewById<ConstraintLayout>(R.id.label_container).requestLayout()
          }
        })
        // The 300ms delay lets the posted measuring run first, so the captured start and target
        // heights are filled in before the animator reads them.
        findViewById<ConstraintLayout>(R.id.label_container).postDelayed(object : Runnable {
          override fun run() {
            // Fades both prompt views in from 0 while the container height grows linearly; at
            // animated value 0.5 in the example above, the height is 200 + 0.5 * 40 = 220.
            val anim = ValueAnimator.ofFloat(0f, 1f)
            anim.addListener(object : AnimatorListenerAdapter() {
              override fun onAnimationStart(animation: Animator) {
                findViewById<TextView>(R.id.complete_material_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.complete_material_layout).alpha = 0f
                findViewById<ImageView>(R.id.complete_material_icon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.complete_material_icon).alpha = 0f
              }

              override fun onAnimationEnd(animation: Animator) {
                // Listeners are dropped at the end so the finished animator keeps no references to
                // the views.
                anim.removeAllListeners()
                anim.removeAllUpdateListeners()
              }
            })
            anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
              override fun onAnimationUpdate(animation: ValueAnimator) {
                findViewById<TextView>(R.id.complete_material_layout).alpha =
                  animation.animatedValue as Float
                findViewById<ImageView>(R.id.complete_material_icon).alpha =
                  animation.animatedValue as Float
                findViewById<ConstraintLayout>(R.id.label_container).layoutParams.height =
                  (defaultLabelHeight + (animation.animatedValue as Float) * (targetLabelHeight - defaultLabelHeight)).toInt()
                findViewById<ConstraintLayout>(R.id.label_container).requestLayout()
              }
            })
            anim.setDuration(300)
            anim.start()
          }
        }, 300)
      } else {
        if (findViewById<ConstraintLayout>(R.id.label_container)
            .layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT
        ) {
          findViewById<ConstraintLayout>(R.id.label_container).layoutParams.height =
            ViewGroup.LayoutParams.WRAP_CONTENT
          findViewById<ConstraintLayout>(R.id.label_container).requestLayout()
        }
      }
      return
    } else {
      // If the prompt was showing, the container is first shrunk by the icon's layout height so
      // that hiding it leaves no gap.
      val isVisible = findViewById<TextView>(R.id.complete_material_layout).visibility == View.VISIBLE
      if (isVisible) {
        // update label height
        findViewById<ConstraintLayout>(R.id.label_container).layoutParams.height =
          findViewById<ConstraintLayout>(R.id.label_container).measuredHeight - findViewById<ImageView>(
            R.id.complete_material_icon
          ).layoutParams.height
        findViewById<ConstraintLayout>(R.id.label_container).requestLayout()
      }
      findViewById<TextView>(R.id.complete_material_layout).visibility = View.GONE
      findViewById<ImageView>(R.id.complete_material_icon).visibility = View.GONE
      labelAnimationCounter.set(0)
    }
  }

  /**
   * Each WHAT_SWITCH_ALBUM_PIC message smooth-scrolls the album one page forward and schedules the
   * next one, which forms a loop every ALBUM_DELAY_TIME until stopAlbumAutoScrollInternal removes
   * the pending message. Any other message returns false.
   */
  private val uiHandler: Handler = Handler(
    Looper.getMainLooper()
  ) { message ->
    if (message != null && message.what == WHAT_SWITCH_ALBUM_PIC) {
      findViewById<IkUIViewPager>(R.id.album_view_pager).setCurrentItem(
        findViewById<IkUIViewPager>(R.id.album_view_pager).currentItem + 1, true
      )
      startAlbumAutoScrollInternal(false)
      return@Handler true
    }
    false
  }

  /**
   * Always schedules the next switch. With withAnimator, it also replaces the pager's private
   * mScroller through reflection with AlbumFadeScroller and installs AlbumPageTransformer; a
   * reflection failure is logged, and the transformer is still set.
   */
  private fun startAlbumAutoScrollInternal(withAnimator: Boolean) {
    uiHandler.sendEmptyMessageDelayed(WHAT_SWITCH_ALBUM_PIC, ALBUM_DELAY_TIME.toLong())
    if (withAnimator) {
      try {
        Reflect.on(
          findViewById<IkUIViewPager>(
            R.id.album_view_pager
          )
        ).set(
          "mScroller", AlbumFadeScroller(this)
        )
      } catch (e: Exception) {
        e.printStackTrace()
        AppLogger.e("Reflect AlbumFadeScroller:" + e.message)
      }
      findViewById<IkUIViewPager>(R.id.album_view_pager).setPageTransformer(
        true,
        AlbumPageTransformer()
      )
    }
  }

  /**
   * Puts the transformer back to one that clears alpha and translation, then cancels the pending
   * switch, which ends the Handler loop. The reflected scroller is left in place.
   */
  private fun stopAlbumAutoScrollInternal() {
    findViewById<IkUIViewPager>(R.id.album_view_pager).setPageTransformer(
      true,
      UserProfileActivity.ResetPageTransformer
    )
    uiHandler.removeMessages(WHAT_SWITCH_ALBUM_PIC)
  }

  /**
   * Zero means the next complete-profile show should animate; refreshCompleteMaterialLayout
   * increments it on each show and sets it back to 0 on hide.
   */
  private val labelAnimationCounter: AtomicInteger = AtomicInteger()

  /**
   * Restores every page to full opacity with no horizontal offset, undoing whatever
   * AlbumPageTransformer left behind.
   */
  private object ResetPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
      page.alpha = 1f
      page.translationX = 0f
    }
  }

  override fun onClick(v: View?) {
    if (v == null) {
      return
    }
    // A single fast-click guard covers every view routed here.
    if (ClickUtils.isFastClick(v)) {
      return
    }
    when (v.id) {
      // The follow and fan lists open only on the viewer's own page: the follow views open
      // "type_follows" and the following views open "type_fans".
      R.id.follow_label, R.id.follow_num -> {
        val userModel = viewModel.userModel.value
        if (userModel != null && userModel.id == UserManager.ins().uid) {
          DMGT.openUserList(
            this@UserProfileActivity, "type_follows", userModel.id
          )
        }
      }
      R.id.following_label, R.id.following_num -> {
        val userModel = viewModel.userModel.value
        if (userModel != null && userModel.id == UserManager.ins().uid) {
          DMGT.openUserList(
            this@UserProfileActivity, "type_fans", userModel.id
          )
        }
      }
      R.id.live_state -> {
        val roomData = viewModel.livingRoom.value
        val roomId = roomData?.live_info?.id
        if (roomId != null) {
          // A Token is posted on the EventBus before entering the room; without a room id the tap
          // does nothing.
          de.greenrobot.event.EventBus.getDefault().post(Token())
          DMGT.enterRoomById(
            this@UserProfileActivity, roomId,
            FromRegistry.personInfo
          )
        }
      }
      R.id.album_download_button -> {
        // Without storage permission, the code requests it with request code 100 and stops.
        // onPermissionsGranted is empty, so the user must tap again once permission is granted.
        if (!InkePermission.hasPermissions(*PermissionHelper.storagePermission)) {
          InkePermission.requestPermissions(
            this@UserProfileActivity,
            ContextUtils.getString(R.string.apply_for_permission),
            100,
            *PermissionHelper.storagePermission
          )
          return
        }
        // save
        val albumPics = viewModel.albumPics.value
        if (albumPics != null) {
          var targetPicPos = findViewById<IkUIViewPager>(R.id.album_view_pager).getCurrentItem()
          // The pager position is reduced modulo the list size because looping positions can run
          // past the end; with 4 pictures, item 6 saves picture 2.
          targetPicPos %= albumPics.size
          downloadAlbumImage(albumPics[targetPicPos])
        }
      }
      R.id.user_action_chat -> {
        // When opened from a private chat, finishing returns to that chat instead of opening
        // another one.
        if (fromPrivateChat) {
          finish()
          return
        }
        val userModel = viewModel.userModel.value
        if (userModel != null) {
          val isBlacklisted = viewModel.blacklisted.value ?: false
          DMGT.openChatRoom(
            this@UserProfileActivity, userModel, 1,
            isBlacklisted, "", "", "otheruc", false
          )
          // The comparison ignores case; search-result entries send the search tracking event, and
          // all others send a message-enter event tagged "otheruc".
          if ("srh_result".equals(sourceFrom, true)) {
            SearchTrackers.trackOtherUserResult(userModel.id)
          } else {
            val trackData = TrackMessEnter()
            trackData.obj_uid = userModel.id.toString()
            trackData.enter = "otheruc"
            Trackers.getInstance().sendTrackData(trackData)
          }
        }
      }
      R.id.user_action_follow -> {
        optionPresenter.handleRelationClick()
      }
      R.id.user_id -> {
        val userModel = viewModel.userModel.value
        if (userModel != null) {
          // Copies the numeric id even when a good_id is shown in the view.
          UserViewUtils.copyToClipboardWithToast(
            this@UserProfileActivity, userModel.id.toString(), true
          )
        }
      }
      R.id.super_manager_enter -> {
        // Outside a group, the native user-manager screen opens. Inside one, an H5 page opens with
        // the target uid and group id; for uid 42 in group 7 the query is
        // "?targetUid=42&groupid=7". The non-super-admin page also appends groupposition from
        // viewModel.minePermission.
        val userModel = viewModel.userModel.value ?: return
        // 非群内的
        if (groupChatId <= 0) {
          val id = userModel.id
          DMGT.openUserManager(this@UserProfileActivity, id)
          return
        }
        if (isManagerGroup) {
          var url = H5Url.USER_MANAGER.url
          url += "?targetUid=" + userModel.id + "&groupid=" + groupChatId

          val param = WebKitParam(url)
          InKeWebActivity.openLink(this@UserProfileActivity, param)
        } else {
          var url = H5Url.USER_MANAGER_GROUP.url
          url += "?targetUid=" + userModel.id + "&groupid=" + groupChatId
          url += "&groupposition=" + viewModel.minePermission
          val param = WebKitParam(url)
          InKeWebActivity.openLink(this@UserProfileActivity, param)
        }
      }
      R.id.complete_material_layout, R.id.complete_material_icon -> {
        DMGT.openUserInfoEdit(this@UserProfileActivity, "", "")
        Trackers.getInstance().sendTrackData(TrackUserProfileComplete())
      }
      R.id.user_labels, R.id.user_info_detail -> {
        // The viewer's own page opens the profile editor; other users' pages open the read-only
        // detail screen, and each path sends its own tracking event.
        if (userId == UserManager.ins().uid) {
          DMGT.openUserInfoEdit(this@UserProfileActivity, "", "")
          Trackers.getInstance().sendTrackData(TrackUserProfileComplete())
        } else {
          UserInfoDetailActivity.launch(this@UserProfileActivity, userId)
          Trackers.getInstance().sendTrackData(TrackUserProfileArrow())
        }
      }
      R.id.room_vip_enter -> UserVipRoomActivity.launch(this@UserProfileActivity, userId)
      else -> {}
    }
  }

  override fun onPermissionsGranted(requestCode: Int, perms: List<String?>?) {}

  /**
   * Runs on the IO pool and names the file by the current time in milliseconds inside the camera
   * directory, so each save gets a new file.
   */
  private class SaveAlbumTask(private val url: String) : Runnable {
    override fun run() {
      val fileName =
        ImageFileUtils.getCameraDir() + File.separator + "INKE_" + System.currentTimeMillis() + ".jpg"
      ImageLoader.fetchBitmap(0, url, 0, 0, SaveImageCallback(fileName))
    }
  }

  /**
   * Only a valid bitmap is saved, as JPEG. Success adds the file to the system gallery and shows a
   * toast; failure is silent.
   */
  private class SaveImageCallback(private val path: String) : ImageLoader.BitmapLoadCallback {

    override fun onBitmapLoaded(imageId: Int, bitmap: Bitmap?) {
      if (BitmapUtils.isValid(bitmap)) {
        val saved = ImageFileUtils.saveBitmap(
          bitmap,
          path,
          Bitmap.CompressFormat.JPEG,
          true
        )
        if (saved) {
          ImageFileUtils.addToGallery(ContextUtils.getContext(), path)
          ToastUtils.show("已保存到系统相册")
        }
      }
    }
  }

  /**
   * Five loads are started here for the current userId; the superAdmin, album, honor-card and
   * group-permission values observed above are not requested by this method.
   */
  private fun requestData() {
    viewModel.loadUserProfile(userId)
    viewModel.loadGiftList(userId)
    viewModel.loadRelationNum(userId)
    viewModel.loadRelationType(userId)
    viewModel.loadLiveItems(userId)
  }

  private fun setupBottomSheet(screenWidth: Int, screenHeight: Int) {
    // The album tools start just below the centre of the square album: the top margin is (h+w)/2 +
    // 15dp, so a 1080x2340 screen at density 3 gives 1710 + 45 = 1755. The sheet itself is one
    // screen tall.
    val concernMarginTop = (screenHeight + screenWidth) / 2 + DensityUtils.dp(15f)
    val albumToolsParams = findViewById<ConstraintLayout>(R.id.album_tools).layoutParams as LinearLayout.LayoutParams
    albumToolsParams.topMargin = concernMarginTop
    findViewById<NestedScrollView>(R.id.scrollView).layoutParams.height = screenHeight

    // bottom sheet
    findViewById<NestedScrollView>(R.id.scrollView)
      .background = ThemeUtils.createGradientBackground(
      0,
      0xFFF5F5F5.toInt(),
      screenWidth,
      true
    )

    // The sheet starts expanded, which is the state in which album auto-scroll runs.
    bottomSheetBehavior = BottomSheetBehavior.from<View>(findViewById<NestedScrollView>(R.id.scrollView))
    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    // Top padding is half the screen width minus 51dp, and the peek height is half the width plus
    // 60dp. On 1080px at density 3 that is 540 - 153 = 387 padding and 540 + 180 = 720 peek.
    val offset = screenWidth / 2
    val minTranslate = offset - DensityUtils.dp(51f)
    findViewById<NestedScrollView>(R.id.scrollView)?.setPadding(0, minTranslate, 0, 0)
    val peekHeight = offset + DensityUtils.dp(60f)
    bottomSheetBehavior?.peekHeight = peekHeight
    findViewById<NestedScrollView>(R.id.scrollView)?.setOnScrollChangeListener(object :
      NestedScrollView.OnScrollChangeListener {
      override fun onScrollChange(
        v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int
      ) {
        // Scroll progress is clamped to 0..1 over the padding distance; with minTranslate 387,
        // scrollY 193 gives about 0.5 and anything from 387 up gives 1.
        val progress: Float = if (scrollY <= 0) {
          0f
        } else if (scrollY >= minTranslate) {
          1f
        } else {
          scrollY.toFloat() / minTranslate
        }
        findViewById<FrameLayout>(R.id.title_bar_container)
          .setBackgroundColor(
            ViewTintHelper.blendColors(
              Color.TRANSPARENT,
              Color.WHITE,
              progress
            )
          )
        // The status bar switches to dark icons once the title bar is at least half white.
        findViewById<FrameLayout>(R.id.title_bar_container).post(object : Runnable {
          override fun run() {
            DisplayUtil.setLightStatusBar(
              this@UserProfileActivity,
              progress >= 0.5
            )
          }
        })
        // Icons blend from white to dark grey in step with the title background, so they stay
        // readable on both.
        val iconColor = ViewTintHelper.blendColors(
          Color.WHITE,
          0xFF272727.toInt(),
          progress
        )
        navDrawable?.let {
          ViewTintHelper.setDrawableTint(
            it, iconColor
          )
        }
        actionDrawable?.let {
          ViewTintHelper.setDrawableTint(
            it, iconColor
          )
        }
      }
    })
    bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
      // slideOffset 1 is expanded: the album rises to top 0 and its overlay becomes fully opaque;
      // at 0 the album sits albumScrollRange lower with the overlay transparent.
      override fun onSlide(bottomSheet: View, slideOffset: Float) {
        ViewTintHelper.setViewTop(
          findViewById<FrameLayout>(R.id.user_album_container),
          ((1.0 - slideOffset) * albumScrollRange).toInt()
        )
        findViewById<View>(R.id.album_overlay).alpha = slideOffset
      }

      // Album tools are visible only when the sheet is collapsed. Auto-scroll runs only when it is
      // expanded; every other state, including dragging and settling, stops it.
      override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
          findViewById<IkTitleBar>(R.id.title_bar).setTitle("")
          findViewById<LinearLayout>(R.id.album_tools_container).visibility = View.VISIBLE
        } else {
          findViewById<IkTitleBar>(R.id.title_bar).setTitle("")
          findViewById<LinearLayout>(R.id.album_tools_container).visibility = View.GONE
        }
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
          startAlbumAutoScrollInternal(true)
        } else {
          stopAlbumAutoScrollInternal()
        }
      }
    })
  }

  companion object {
    const val EXTRA_USER_MODEL: String = "user_model"

    const val EXTRA_USER_ID: String = "user_id"
    const val EXTRA_FROM_PRIVATE_CHAT: String = "from_private_chat"
    const val EXTRA_SOURCE_FROM: String = "source_from"
    const val EXTRA_GROUP_CHAT_ID: String = "group_chat_id"

    // album view pager auto scroll
    private val ALBUM_DELAY_TIME = 4 * 1000
    /**
     * Identifies the album switch message so removeMessages cancels only that message.
     */
    private val WHAT_SWITCH_ALBUM_PIC = 2048

    /**
     * Each launch helper starts the login flow with sourceFrom instead of opening the page when no
     * user is logged in. This one sets no private-chat extra, so it reads as false.
     */
    fun launchFromGroup(
      context: Context, userId: Int, groupId: Int, sourceFrom: String
    ) {
      if (!UserManager.ins().isLogin) {
        ServiceCenter.get(LoginCallback::class.java).loginWithAccount(context, sourceFrom)
        return
      }
      val intent = Intent(context, UserProfileActivity::class.java)
      intent.putExtra(EXTRA_USER_ID, userId)
      intent.putExtra(EXTRA_GROUP_CHAT_ID, groupId)
      intent.putExtra(EXTRA_SOURCE_FROM, sourceFrom)
      ContextCompat.startActivity(context, intent, null)
    }

    /**
     * Passes the whole model, but readIntentExtras keeps only its id; everything else is reloaded
     * through the view model.
     */
    fun launchWithUser(
      context: Context,
      userModel: UserModel,
      fromPrivateChat: Boolean,
      sourceFrom: String
    ) {
      if (!UserManager.ins().isLogin) {
        ServiceCenter.get(LoginCallback::class.java).loginWithAccount(context, sourceFrom)
        return
      }
      val intent = Intent(context, UserProfileActivity::class.java)
      intent.putExtra(EXTRA_USER_MODEL, userModel)
      intent.putExtra(EXTRA_FROM_PRIVATE_CHAT, fromPrivateChat)
      intent.putExtra(EXTRA_SOURCE_FROM, sourceFrom)
      ContextCompat.startActivity(context, intent, null)
    }

    fun launchFromPrivateChat(
      context: Context, userId: Int, fromPrivateChat: Boolean, sourceFrom: String
    ) {
      if (!UserManager.ins().isLogin) {
        ServiceCenter.get(LoginCallback::class.java).loginWithAccount(context, sourceFrom)
        return
      }
      val intent = Intent(context, UserProfileActivity::class.java)
      intent.putExtra(EXTRA_USER_ID, userId)
      intent.putExtra(EXTRA_FROM_PRIVATE_CHAT, fromPrivateChat)
      intent.putExtra(EXTRA_SOURCE_FROM, sourceFrom)
      ContextCompat.startActivity(context, intent, null)
    }

    /**
     * Lives in the companion so the queued task holds only the URL and no reference to the
     * activity.
     */
    private fun downloadAlbumImage(url: String) {
      ExecutorPools.io.get().execute(SaveAlbumTask(url))
    }
  }
}
