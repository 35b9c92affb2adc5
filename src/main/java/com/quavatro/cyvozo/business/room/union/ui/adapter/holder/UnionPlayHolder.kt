/*
 * Binds one entry of a union play list into a card item. The item has a skill card, a head
 * background that follows the card's image, a live-room icon and name, and follow and chat
 * buttons. bindData stores the entry as currentBean, sets scale, visibility and button styles,
 * then attaches click listeners that capture that entry. Follow, unfollow and invite requests
 * update the entry when their results arrive, but they redraw buttons only while the holder still
 * shows that same entry. Starting playback on an unselected card posts a UnionPlayEvent carrying
 * the bound position over EventBus.
 */
package com.quavatro.cyvozo.business.room.union.ui.adapter.holder

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galleza.common.ui.util.DensityUtils
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.room.model.MxNetManager
import com.quavatro.cyvozo.business.room.union.UnionTrackHelper
import com.quavatro.cyvozo.business.room.union.event.UnionPlayEvent
import com.quavatro.cyvozo.business.room.union.model.entity.UnionPlayListData
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl
import com.quavatro.cyvozo.common.plugin.model.FromEntity
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView
import com.quavatro.cyvozo.mechanism.image2.ImageLoader
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers
import com.quavatro.cyvozo.mechanism.route.DMGT
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationListener
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.network.http.DefaultSubscriber
import com.quavatro.cyvozo.user.skill.widget.SkillCardView
import de.greenrobot.event.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * from sets the source label: "find" when its server equals FromRegistry.discover.server,
 * otherwise "live_union". The skill card, follow tracking and message tracking all use this label,
 * and from itself is passed to room entry and chat routes. cardId picks which card entry the skill
 * card shows first.
 */
class UnionPlayHolder(itemView: View, private val from: FromEntity?, private var cardId: Int?) : BaseRecycleViewHolder<UnionPlayListData.InfoBean>(itemView) {
    /**
     * Holds the entry most recently passed to bindData, including null. Async callbacks compare it
     * by identity with their captured entry before touching any view.
     */
    private var currentBean: UnionPlayListData.InfoBean? = null

    private var skillCardView: SkillCardView? = null
    private var headBgView: AutoScaleDraweeView? = null
    private var roomNameView: TextView? = null
    private var followButton: TextView? = null
    private var liveIconView: SafetySimpleDraweeView? = null
    private var chatButton: TextView? = null
    private var alphaView: View? = null
    private var rootView: View? = null

    /**
     * Captured once at construction and used to hide actions on the user's own item. The click
     * handlers instead read UserManager.ins().uid at click time.
     */
    private var selfUserId: Int = 0
    /**
     * These pixel sizes are converted from dp once. The chat drawable also uses liveIconWidth by
     * liveIconHeight (24 by 30 dp) when the entry has no reply.
     */
    private var liveIconWidth: Int = 0
    private var liveIconHeight: Int = 0
    private var chatIconSize: Int = 0
    private var heartIconSize: Int = 0

    init {
        skillCardView = itemView.findViewById(R.id.skill_card_play)
        skillCardView?.let {
            // Uses the same server comparison as the message and follow tracking, so all three
            // report the same label.
            it.setFrom(if (FromRegistry.discover.server == from?.server) {
                "find"
            } else {
                "live_union"
            })
        }
        headBgView = itemView.findViewById(R.id.head_bg)
        // Sizes the image request to half the screen width by 100 dp.
        headBgView?.setTargetSize(DensityUtils.getScreenWidth(context) / 2, DensityUtils.dp2px(100f))
        roomNameView = itemView.findViewById(com.wellara.chorus.R.id.room_name)
        followButton = itemView.findViewById(R.id.follow)
        liveIconView = itemView.findViewById(R.id.iv_live)
        chatButton = itemView.findViewById(R.id.chat)
        alphaView = itemView.findViewById(R.id.alpha_view)
        rootView = itemView.findViewById(R.id.cl_root)

        selfUserId = UserManager.ins().uid
        chatIconSize = DensityUtil.dip2px(context, 15f)
        liveIconWidth = DensityUtil.dip2px(context, 24f)
        liveIconHeight = DensityUtil.dip2px(context, 30f)
        heartIconSize = DensityUtil.dip2px(context, 16f)
    }

    override fun bindData(bean: UnionPlayListData.InfoBean?, position: Int) {
        currentBean = bean

        // A null entry still replaces currentBean, so pending callbacks for the old entry stop
        // redrawing. The views keep their previous content.
        if (bean == null) return

        // Entries without a user or card return here, before any view, scale or listener is set.
        bean.user ?: return
        bean.card ?: return

        // The selected item is drawn at full size, and every other item is shrunk to 90 percent on
        // both axes.
        rootView?.scaleX = if (bean.isSelected) 1.0f else 0.9f
        rootView?.scaleY = if (bean.isSelected) 1.0f else 0.9f

        skillCardView?.let {
            // Registered on every bind, replacing the previous listener. The head background
            // follows whichever card image the skill card reports.
            it.setOnCarImgChange(object : SkillCardView.CarImgChangeListener {
                override fun onCarImgChanged(url: String?) {
                    setHeadBackground(url)
                }
            })
        }

        bean.card?.let { card ->
            if (SkillCardView.hasActiveCard(card)) {
                skillCardView?.let { view ->
                    view.tag = position
                    view.visibility = View.VISIBLE
                }

                // Index of the last card entry whose id matches cardId
                var dataIndex = 0
                // Example: with cardId 7 and cardInfos ids [3, 7, 7], dataIndex ends at 2. A null
                // cardId, a cardId of zero or less, or no match leaves it at 0.
                cardId?.let { id ->
                    if (id > 0) {
                        card.cardInfos?.forEachIndexed { index, info ->
                            if (info.id == id) {
                                dataIndex = index
                            }
                        }
                    }
                }
                skillCardView?.bind(card, dataIndex, bean.user)
            } else {
                skillCardView?.visibility = View.GONE
            }
        }

        // Only a value of exactly 1 counts as being in a room. Null or any other value takes the
        // else branch.
        if (bean.status?.is_in_room == 1) {
            ImageLoader.loadResource(liveIconView, R.drawable.home_pw_item_pink_online, true)
            roomNameView?.text = bean.live_name
            roomNameView?.isSelected = true

            liveIconView?.visibility = View.VISIBLE
        } else {
            liveIconView?.setImageURI("")
            liveIconView?.visibility = View.GONE
            roomNameView?.visibility = View.GONE
        }

        updateChatButton(bean)
        // The follow state is derived from the relation string, which the follow callbacks
        // rewrite.
        updateFollowButton(UserRelationModel.isFollow(bean.relation), bean.fans_num)

        // Runs after the status branch, so these values win. On the user's own item, follow and
        // chat become INVISIBLE and keep their layout space, while the live icon and room name are
        // GONE. Only an is_in_room of exactly 1 shows the live icon and room name.
        bean.user?.let { user ->
            followButton?.visibility = if (user.id == selfUserId) View.INVISIBLE else View.VISIBLE
            liveIconView?.visibility = if (user.id != selfUserId && bean.status?.is_in_room == 1) View.VISIBLE else View.GONE
            roomNameView?.visibility = if (user.id != selfUserId && bean.status?.is_in_room == 1) View.VISIBLE else View.GONE
            chatButton?.visibility = if (user.id == selfUserId) View.INVISIBLE else View.VISIBLE
        }

        followButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Drops rapid repeat taps on the same view before any request is sent.
                if (ClickUtils.isFastDoubleClick(v)) return

                bean.user?.id?.let {
                    // The return exits onClick, so tapping your own item does nothing.
                    if (it == UserManager.ins().uid) return
                }

                // Reads the relation at tap time, so a completed follow callback turns the next
                // tap into an unfollow.
                if (UserRelationModel.isFollow(bean.relation)) {
                    unfollowUser(bean)
                    trackFollow(bean, false)
                } else {
                    followUser(bean)
                    trackFollow(bean, true)
                }
            }
        })

        liveIconView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The listener is attached in every case, but it acts only while is_in_room is 1
                // and current_liveid is non-empty.
                if (bean.status?.is_in_room == 1) {
                    if (ClickUtils.isFastDoubleClick(v)) return

                    bean.user?.id?.let {
                        if (it == UserManager.ins().uid) return
                    }

                    bean.current_liveid?.takeIf { it.isNotEmpty() }?.let {
                        DMGT.enterRoomById(context, it, from)
                    }
                }
            }
        })

        roomNameView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Same guards and route as the live icon, so tapping the room name or the icon
                // behaves identically.
                if (bean.status?.is_in_room == 1) {
                    if (ClickUtils.isFastDoubleClick(v)) return

                    bean.user?.id?.let {
                        if (it == UserManager.ins().uid) return
                    }

                    bean.current_liveid?.takeIf { it.isNotEmpty() }?.let {
                        DMGT.enterRoomById(context, it, from)
                    }
                }
            }
        })

        // return@setOnClickListener leaves only this lambda, ending the click without affecting
        // bindData.
        chatButton?.setOnClickListener {
            if (ClickUtils.isFastDoubleClick(it)) return@setOnClickListener

            bean.user?.id?.let {
                if (it == UserManager.ins().uid) return@setOnClickListener
            }

            bean.user?.let { user ->
                if (bean.has_reply) {
                    DMGT.openChatRoom(context, bean.user, 1, false, from?.server, "", from?.server, false)
                } else {
                    startChat(bean)
                }

                // The click is tracked whenever the entry has a user, whichever branch ran and
                // before any invite result.
                UnionTrackHelper.sendSkillMsgClick(if (FromRegistry.discover.server == from?.server) {
                    "find"
                } else {
                    "live_union"
                })
            }
        }

        // The callback keeps the entry and the position from this bind, not the holder.
        skillCardView?.setOnPlayCallBack(PlayCardCallback(bean, position))
    }

    fun getFrom(): FromEntity? {
        return from
    }

    /**
     * has_reply picks the label, color and icon. Bounds are set first because setCompoundDrawables
     * draws with the drawable's existing bounds. The reply icon is a 15 dp square, while the
     * invite icon is 24 by 30 dp.
     */
    private fun updateChatButton(bean: UnionPlayListData.InfoBean) {
        var drawable: Drawable? = null
        if (bean.has_reply) {
            chatButton?.text = "私聊"
            chatButton?.setTextColor(Color.parseColor("#4A4A4A"))

            drawable = ContextCompat.getDrawable(ContextUtils.getAppContext(), R.drawable.ic_user_action_chat)
            drawable?.setBounds(0, 0, chatIconSize, chatIconSize)
        } else {
            chatButton?.text = "搭讪"
            chatButton?.setTextColor(Color.parseColor("#FF6793"))

            drawable = ContextCompat.getDrawable(ContextUtils.getAppContext(), R.drawable.ic_user_action_liao)
            drawable?.setBounds(0, 0, liveIconWidth, liveIconHeight)
        }

        drawable?.let {
            chatButton?.setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * A followed entry shows its fan count before the label, so a fanCount of 12 yields "12"
     * followed by the label text. An unfollowed entry shows the label alone. Both states use 16 dp
     * heart icons.
     */
    private fun updateFollowButton(isFollowed: Boolean, fanCount: Int) {
        var drawable: Drawable? = null
        if (isFollowed) {
            followButton?.text = "${fanCount}喜欢"
            followButton?.setTextColor(Color.parseColor("#FF6793"))

            drawable = ContextCompat.getDrawable(ContextUtils.getAppContext(), R.drawable.ic_user_action_heart_pink)
            drawable?.setBounds(0, 0, heartIconSize, heartIconSize)
        } else {
            followButton?.text = "喜欢"
            followButton?.setTextColor(Color.parseColor("#4A4A4A"))

            drawable = ContextCompat.getDrawable(ContextUtils.getAppContext(), R.drawable.ic_user_action_heart)
            drawable?.setBounds(0, 0, heartIconSize, heartIconSize)
        }

        drawable?.let {
            followButton?.setCompoundDrawables(drawable, null, null, null)
        }

        // Writes the shown count back so the entry and the button agree. Callers reach this only
        // with the bound entry.
        currentBean?.fans_num = fanCount
    }

    private fun setHeadBackground(resource: String?) {
        // A null url leaves the current head image in place.
        if (resource != null) {
            headBgView?.setImageURI(resource)
        }
    }

    /**
     * Returns early when the entry has no user. The request result is subscribed with a
     * DefaultSubscriber that carries the error label.
     */
    private fun followUser(infoBean: UnionPlayListData.InfoBean) {
        if (infoBean.user == null) return

        UserInfoCtrl.followUserHttp(infoBean.user, object : UserRelationListener.FollowStatusCallback {
            override fun onFollowStatus(status: Boolean) {
                if (status) {
                    // Relation is rewritten from the reported status, which is what isFollow reads
                    // on the next bind or tap.
                    infoBean.relation = "following"
                } else {
                    infoBean.relation = "null"
                }

                // Example: fans_num 12 becomes 13 and is stored in the entry even if the holder
                // now shows another entry.
                val count = infoBean.fans_num + 1
                infoBean.fans_num = count
                // The identity check keeps a late response from redrawing a recycled holder that
                // now shows a different entry.
                if (currentBean === infoBean) updateFollowButton(status, count)
            }

            override fun onFail() {
            }

            override fun onStart() {
            }
        }).subscribe(DefaultSubscriber("关注错误"))

    }

    /**
     * Mirrors followUser but calls the unfollow request.
     */
    private fun unfollowUser(infoBean: UnionPlayListData.InfoBean) {
        if (infoBean.user == null) return

        UserInfoCtrl.unfollowUserHttp(infoBean.user, object : UserRelationListener.FollowStatusCallback {
            override fun onFollowStatus(status: Boolean) {
                if (status) {
                    infoBean.relation = "following"
                } else {
                    infoBean.relation = "null"
                }

                // Example: fans_num 12 becomes 11, stored in the entry before the identity check
                // decides whether to redraw.
                val count = infoBean.fans_num - 1
                infoBean.fans_num = count
                if (currentBean === infoBean) updateFollowButton(status, count)
            }

            override fun onFail() {
            }

            override fun onStart() {
            }
        }).subscribe(DefaultSubscriber("关注错误"))
    }

    /**
     * Sends uid 0 when the entry has no user. Operatetype is "1" for follow and "2" for unfollow.
     */
    private fun trackFollow(bean: UnionPlayListData.InfoBean, status: Boolean) {
        val uid = bean.user?.id ?: 0
        val operatetype = if (status) "1" else "2"

        LegacyTrackers.sendFollowActionNew(uid, operatetype, "", "radio", "user",
                if (FromRegistry.discover.server == from?.server) {
                    "find"
                } else {
                    "live_union"
                })
    }

    private fun startChat(bean: UnionPlayListData.InfoBean?) {
        if (bean == null) return

        // Observes on the Android main thread because the success path updates views and opens a
        // screen. A null result counts as failure.
        bean.user?.let { user ->
            MxNetManager.sendInvite(user.id).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<Boolean> { success ->
                if (success ?: false) {
                    // Marking the reply means the next chat tap opens the chat directly instead of
                    // inviting again.
                    bean.has_reply = true

                    if (currentBean === bean) updateChatButton(bean)

                    DMGT.openChatRoom(context, bean.user, 1, false, from?.server, "", from?.server, false)
                }

            }, ErrorIgnoringAction)
        }
    }

    /**
     * Error handler for the invite stream. It does nothing, so a failed invite leaves has_reply
     * and the chat button unchanged.
     */
    private object ErrorIgnoringAction : Action1<Throwable> {
        override fun call(throwable: Throwable) {
        }
    }

    /**
     * This nested class has no reference to the holder. It posts the event only when playback
     * starts on an unselected entry, using the position from bind time.
     */
    class PlayCardCallback(private val bean: UnionPlayListData.InfoBean, private val position: Int) : SkillCardView.PlayCallBack {
        override fun onPlayStarted() {
            if (!bean.isSelected) {
                EventBus.getDefault().post(UnionPlayEvent(position))
            }
        }

        override fun onPlayStopped() {
        }
    }
}
