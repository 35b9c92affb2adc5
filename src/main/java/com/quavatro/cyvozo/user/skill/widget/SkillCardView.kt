/*
 * Shows a user's skill cards in a looping pager styled by CardTransformer, plus a play button for
 * the voice intro. bind() keeps only cards with status 2, gives them to CardPagerAdapter, and
 * every page change goes through showCard, which updates the album cover and sends a show event.
 * Playback goes through the shared VoicePlayer. The view observes its state LiveData only while
 * attached, and that observer drives the animation, the countdown text and the PlayCallBack
 * start/stop pair. Detaching stops this card's playing voice unless the source tag is "find" or
 * "live_union".
 */
package com.quavatro.cyvozo.user.skill.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.common.plugin.model.CardInfo
import com.quavatro.cyvozo.common.plugin.model.SkillCardInfo
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSkillAlbumClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSkillAudioClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSkillShow
import com.quavatro.cyvozo.tracker.Trackers
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlinx.android.synthetic.main.view_skill_card.view.*
import kotlinx.android.synthetic.main.view_skill_list_item.view.*

class SkillCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    // Last bound data; bind compares the new argument against it with equals to decide whether to
    // rebuild the pager and the voice controls.
    private var skillCardInfo: SkillCardInfo? = null
    private var pagerAdapter: CardPagerAdapter? = null
    private var cardInfo: CardInfo? = null

    private var playCallBack: PlayCallBack? = null
    private var imgChangeListener: CarImgChangeListener? = null
    // Makes onPlayStarted and onPlayStopped fire once per transition instead of on every state
    // update; playVoice clears it before each new play.
    private var playbackStarted = false

    // Source tag sent with every tracking event and checked on detach. CardPagerAdapter copies it
    // when created, so setFrom must run before the bind that builds the adapter for the nick rule
    // to see it.
    private var from: String = ""

    init {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.view_skill_card, this)

        skill_view_pager.setEnableLoop(true)
        skill_view_pager.setScrollDirection(1)
        // Keeps pages up to three away alive, so the cards CardTransformer still shows behind the
        // current one exist.
        skill_view_pager.offscreenPageLimit = 3
        skill_view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showCard(position)
            }
        })
    }

    private fun showCard(position: Int) {
        pagerAdapter?.let { adapter ->
            cardInfo = if (adapter.count > 0) adapter.getCard(position % adapter.count) else null
            if (!cardInfo?.uploadImage.isNullOrEmpty()) {
                skill_album_cover.setImageURI(cardInfo?.uploadImage?.get(0))
                imgChangeListener?.onCarImgChanged(cardInfo?.uploadImage?.get(0))

                // The click reads cardInfo when it happens, so after a page change the preview
                // opens the images of the newly selected card.
                skill_album_cover.setOnClickListener {
                    ImagePreviewDialog.instance.show(context, cardInfo?.uploadImage)
                    Trackers.getInstance().sendTrackData(TrackSkillAlbumClick().apply {
                        card_name = cardInfo?.name
                        this.from = this@SkillCardView.from
                    })
                }
            }
            Trackers.getInstance().sendTrackData(TrackSkillShow().apply {
                card_name = cardInfo?.name
                this.from = this@SkillCardView.from
            })
        }
    }

    fun setFrom(from: String) {
        this.from = from
    }

    // Rebuilds only when the data differs. Otherwise it just refreshes the adapter and moves the
    // pager. A currentIndex above 0 sets currentItem, which fires onPageSelected and so calls
    // showCard again.
    fun bind(cardInfo: SkillCardInfo, currentIndex: Int? = 0, model: UserModel? = null) {
        if (cardInfo != skillCardInfo) {
            skillCardInfo = cardInfo
            skillCardInfo?.cardInfos?.let { cardList ->
                val list = cardList.filter { it.status == 2 }
                pagerAdapter = CardPagerAdapter(list, from, model)
                skill_view_pager.adapter = pagerAdapter
                skill_view_pager.setPageTransformer(true, CardTransformer())
                showCard(currentIndex ?: 0)
            }

            val status = cardInfo.voiceInfo?.status
            val voiceLink = cardInfo.voiceInfo?.link
            // Controls appear only for voice status 2 with a non-empty link. Otherwise the effect
            // view goes INVISIBLE, which keeps its space, while the button goes GONE.
            if (status == 2 && !voiceLink.isNullOrEmpty()) {
                skill_voice_play_effect.visibility = VISIBLE
                skill_voice_play_ctrl.visibility = VISIBLE
                skill_voice_play_ctrl.setBackgroundResource(R.drawable.user_skill_voice_play_start)
                skill_voice_play_ctrl.setOnClickListener(clickListener)
                loadPlayEffect()
            } else {
                skill_voice_play_effect.visibility = INVISIBLE
                skill_voice_play_ctrl.visibility = GONE
            }
        }
        // Runs on every bind, including when the data is unchanged.
        pagerAdapter?.notifyDataSetChanged()
        if (currentIndex != null && currentIndex > 0) {
            skill_view_pager.currentItem = currentIndex
        }
    }

    fun restartVoice() {
        playVoice()
    }

    fun stopVoice() {
        // Stops the shared player no matter which card's voice is playing.
        VoicePlayer.getInstance(context).stop()
    }

    /* 绑定播放 */

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever ignores lifecycle, so the matching removeObserver in onDetachedFromWindow
        // is what stops the player from holding on to this view.
        VoicePlayer.getInstance(context).stateLiveData.observeForever(playUriObserver)
        if (skillCardInfo?.voiceInfo?.link != null) {
            loadPlayEffect()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        VoicePlayer.getInstance(context).stateLiveData.removeObserver(playUriObserver)
        // Only this card's own playing voice is stopped. For "find" and "live_union" it keeps
        // playing after the view leaves the window.
        if (isCurrentVoicePlaying() && "find" != from && "live_union" != from) {
            VoicePlayer.getInstance(context).stop()
        }
    }

    private fun isCurrentVoicePlaying(): Boolean {
        // Matches by comparing the player's current uri as a string with this card's link, and
        // also requires the player to be playing.
        return TextUtils.equals(VoicePlayer.getInstance(context).stateLiveData.value?.uri.toString(),
                skillCardInfo?.voiceInfo?.link) && VoicePlayer.getInstance(context).isPlaying
    }

    private fun playVoice() {
        // Plays only when the voice has status 2, a link exists and no club mic is active. The mic
        // case shows a toast instead.
        if (!hasReadyVoice(skillCardInfo)) return
        skillCardInfo?.voiceInfo?.link?.apply {
            if (ClubManagerInstance.getInstance().isMicActive()) {
                ToastUtils.show("麦上暂不支持录音/播放语音")
                return
            }
            playbackStarted = false
            VoicePlayer.getInstance(context).playWithDuration(this, skillCardInfo!!.voiceInfo!!.duration!!)
        }
    }

    /* 语音播放效果 */

    private val playUriObserver = object : Observer<VoicePlayer.PlayState> {
        override fun onChanged(state: VoicePlayer.PlayState?) {
            // Any state for another uri, or a non-playing state, falls to the reset branch, so
            // another card starting playback resets this card's button.
            if (!hasReadyVoice(skillCardInfo) || state == null) return
            if (TextUtils.equals(state.uri?.toString(), skillCardInfo?.voiceInfo?.link) && state.playing) {
                if (!skill_voice_play_effect.isAnimating()) {
                    skill_voice_play_effect.startAnimation()
                }
                skill_voice_play_ctrl.setBackgroundResource(R.drawable.user_skill_voice_playing)
                // Remaining time in whole seconds, e.g. duration 15000 and position 5000 give
                // "10s".
                skill_voice_play_ctrl.text = ((state.duration - state.position) / 1000).toString() + "s"
                if (!playbackStarted) {
                    playbackStarted = true
                    playCallBack?.onPlayStarted()
                }
            } else {
                skill_voice_play_effect.stopAnimation(false)
                skill_voice_play_ctrl.text = ""
                skill_voice_play_ctrl.setBackgroundResource(R.drawable.user_skill_voice_play_start)
                if (playbackStarted) {
                    playbackStarted = false
                    playCallBack?.onPlayStopped()
                }
            }
        }
    }

    private val clickListener = object : OnClickListener {
        override fun onClick(v: View) {
            // Fast repeat taps are ignored, so a double tap does not start and then stop playback.
            if (ClickUtils.isFastClick(v)) return
            // Toggles: stops this card's voice if it is playing, otherwise tries to start it.
            if (isCurrentVoicePlaying()) {
                VoicePlayer.getInstance(context).stop()
            } else {
                playVoice()
            }
            Trackers.getInstance().sendTrackData(TrackSkillAudioClick().apply {
                this.from = this@SkillCardView.from
            })
        }
    }

    fun setOnPlayCallBack(callBack: PlayCallBack) {
        playCallBack = callBack
    }

    fun setOnCarImgChange(imgChange: CarImgChangeListener) {
        imgChangeListener = imgChange
    }

    interface PlayCallBack {
        fun onPlayStarted()

        fun onPlayStopped()
    }

    interface CarImgChangeListener {
        fun onCarImgChanged(uri: String?)
    }

    private fun loadPlayEffect() {
        // Parses the asset again on each call, from bind and from every reattach.
        val parser = SVGAParser(this.context.applicationContext)
        try {
            parser.parse("skill/skill_voice_play_mask.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // Posts back through the view's handler to set the frame, and does nothing
                    // when handler is null because the view is not attached.
                    handler?.post {
                        skill_voice_play_effect.setVideoItem(videoItem)
                        // Shows the first frame without playing; the observer starts the animation
                        // only once playback begins.
                        skill_voice_play_effect.stepToFrame(0, false)
                    }
                }

                override fun onError() {
                    AppLogger.e("SkillCardView, 加载播放svga动画失败！")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* 数据适配器 */

    private class CardPagerAdapter(
            private val items: List<CardInfo>,
            private val from: String?,
            private val user: UserModel?
    ) : IkUIPagerAdapter() {
        /**
         * Adds the view created by createItem to the container. The owner's nick is shown only for
         * the "find" or "live_union" source with a non-null user.
         */
        override fun bindItem(container: ViewGroup, item: Any, position: Int) {
            val itemView = item as View
            val cardInfo = items[position]
            itemView.run {
                card_name.text = cardInfo.name
                card_description.text = cardInfo.desc
                card_summary.text = cardInfo.abstractInfo
                // Hidden by default so the nick appears only when the source rule below matches.
                user_name.visibility = View.GONE

                if (!TextUtils.isEmpty(from)) {
                    if ("find" == from || "live_union" == from) user?.let {
                        user_name.text = it.nick
                        user_name.visibility = View.VISIBLE
                    }
                }

                container.addView(itemView)
            }
        }

        override fun removeItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        override fun createItem(container: ViewGroup, position: Int): Any {
            // Inflated without attaching (attachToRoot false); bindItem is what adds the view to
            // the container.
            val itemView = LayoutInflater.from(container.context).inflate(R.layout.view_skill_list_item, container, false)
            return itemView
        }

        override fun isViewFromObject(view: View, item: Any): Boolean {
            return view == item
        }

        override fun getCount(): Int {
            return items.size
        }

        fun getCard(index: Int): CardInfo? {
            // Returns null for any index outside the list rather than throwing.
            return if (index < 0 || index >= items.size) {
                null
            } else items[index]
        }
    }

    companion object SkillCardCompanion {
        /**
         * True when at least one card has status 2, the same filter bind uses; a null skill or
         * null card list gives false.
         */
        fun hasActiveCard(skill: SkillCardInfo?): Boolean {
            skill?.cardInfos?.apply {
                return this.filter { it.status == 2 }.isNotEmpty()
            }
            return false
        }

        /**
         * Checks only the voice status, not the link; the link is checked separately where it is
         * needed.
         */
        fun hasReadyVoice(skill: SkillCardInfo?): Boolean {
            return skill?.voiceInfo?.status == 2
        }
    }
}
