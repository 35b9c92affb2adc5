/*
 * A compact skill card view: a looping pager of the user's approved cards above a cover image,
 * plus an optional voice clip play button. bindCardInfo builds the adapter from cards with status
 * 2 and shows the first or requested card; after that, each page selection goes through showCard,
 * which updates currentCard, the cover, the image listener and show tracking. Playback uses the
 * shared VoicePlayer, whose state LiveData this view observes from attach to detach; that observer
 * alone drives the animation, the countdown text and PlayCallback. Call setFrom before
 * bindCardInfo, because the adapter copies from when it is built.
 */
package com.quavatro.cyvozo.user.skill.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import kotlinx.android.synthetic.main.view_skill_card_smaller.view.*

/**
 * 小尺寸技能卡片
 */
class SmallerSkillCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Last bound info; bindCardInfo compares against it with equals and skips rebuilding the pager
    // and voice controls when the same data arrives again.
    private var skillCardInfo: SkillCardInfo? = null
    private var pagerAdapter: SkillCardPagerAdapter? = null //卡片列表
    private var currentCard: CardInfo? = null //当前卡片，对应专辑封面
    private var playCallBack: PlayCallback? = null
    private var imgChangeListener: CardImgChangeListener? = null
    // Becomes true on the first playing state seen for this clip, so onPlay is reported once;
    // playVoice clears it before each new start.
    private var playing = false
    // Source tag attached to every tracking event; the values "find" and "live_union" also show
    // the user's nick on cards and keep voice playing after detach.
    private var from: String = ""

    interface PlayCallback {
        fun onPlay()
        fun onStop()
    }

    /**
     * 卡片封面发送变化监听
     */
    interface CardImgChangeListener {
        fun onImageChanged(url: String?)
    }

    init {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.view_skill_card_smaller, this)
        skill_view_pager.isEnableLoop = true
        skill_view_pager.setScrollDirection(ViewPager.SCROLL_STATE_DRAGGING)
        //保存技能多个技能卡片，左右可以切换
        skill_view_pager.offscreenPageLimit = 3
        skill_view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showCard(position)
            }
        })
    }

    private fun showCard(position: Int) {
        // Does nothing until bindCardInfo has created an adapter. The position is reduced modulo
        // the card count because the looping pager can report positions past the list end; with 3
        // cards, position 7 maps to index 1.
        pagerAdapter?.let {
            //没有卡片时不取余
            currentCard = if (it.count > 0) it.getCardAt(position % it.count) else null

            // The cover and its click handler change only when the card has images; otherwise the
            // earlier cover and handler stay in place.
            if (currentCard?.uploadImage?.isNotEmpty() == true) {
                skill_album_cover.setImageURI(currentCard?.uploadImage?.get(0))
                imgChangeListener?.onImageChanged(currentCard?.uploadImage?.get(0))
                // The handler reads currentCard when clicked, not when created, so it previews
                // whichever card is showing at that moment.
                skill_album_cover.setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        ImagePreviewDialog.instance.show(context, currentCard?.uploadImage)
                        //点击卡片预览
                        TrackSkillAlbumClick().apply {
                            card_name = currentCard?.name
                            this.from = this@SmallerSkillCardView.from
                            Trackers.getInstance().sendTrackData(this)
                        }
                    }
                })
            }
            //显示新的卡片，埋点
            TrackSkillShow().apply {
                card_name = currentCard?.name
                this.from = this@SmallerSkillCardView.from
                Trackers.getInstance().sendTrackData(this)
            }
        }
    }

    fun setFrom(from: String) {
        this.from = from
    }

    // A null dynamicCardId is treated as 0. It serves both as the index passed straight to
    // showCard and as the pager item to move to when positive.
    fun bindCardInfo(cardInfo: SkillCardInfo, dynamicCardId: Int? = 0, userModel: UserModel? = null) {
        if (cardInfo != skillCardInfo) {
            skillCardInfo = cardInfo
            cardInfo.cardInfos.orEmpty().let {
                // Only cards with status 2 are paged; from is copied into the adapter now, so a
                // later setFrom does not change the nick display.
                pagerAdapter = SkillCardPagerAdapter(it.filter { it.status == 2 }, this@SmallerSkillCardView.from, userModel)
                skill_view_pager.adapter = pagerAdapter
                skill_view_pager.setPageTransformer(true, CardTransformer())
                // Called directly so the first card's cover and show event appear without waiting
                // for a page change.
                showCard(dynamicCardId ?: 0)
            }

            // The play controls appear only for an approved clip with a non-empty link; otherwise
            // the effect turns INVISIBLE and keeps its space, while the button is GONE.
            if (cardInfo.voiceInfo?.status == 2 && !cardInfo.voiceInfo?.link.isNullOrEmpty()) {
                skill_voice_play_effect.visibility = View.VISIBLE
                skill_voice_play_ctrl.visibility = View.VISIBLE
                skill_voice_play_ctrl.setBackgroundResource(R.drawable.user_skill_voice_play_start)
                skill_voice_play_ctrl.setOnClickListener(playClickListener)
                loadPlayEffect()
            } else {
                skill_voice_play_effect.visibility = View.INVISIBLE
                skill_voice_play_ctrl.visibility = View.GONE
            }
        }
        // Runs on every call, even when the card info is unchanged.
        pagerAdapter?.notifyDataSetChanged()

        if (dynamicCardId!=null && dynamicCardId > 0) {
            // When the page actually changes, the page listener then calls showCard again for this
            // item.
            skill_view_pager.setCurrentItem(dynamicCardId)
        }
    }

    /*
     * 停止语音播放
     */
    fun stopVoice() {
        VoicePlayer.getInstance(context).stop()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever has no lifecycle owner, so it must be removed by hand in
        // onDetachedFromWindow. The effect is reloaded here because a load that finishes while
        // detached is dropped.
        VoicePlayer.getInstance(context).stateLiveData.observeForever(playUriObserver)
        if (skillCardInfo?.voiceInfo != null && skillCardInfo?.voiceInfo?.link != null) {
            loadPlayEffect()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        VoicePlayer.getInstance(context).stateLiveData.removeObserver(playUriObserver)
        // Stops the shared player only when it is playing this card's link; views from find or
        // live_union leave it running.
        if (isCurrentVoicePlaying() && from != "find" && from != "live_union") {
            VoicePlayer.getInstance(context).stop()
        }
    }

    private fun isCurrentVoicePlaying(): Boolean {
        return TextUtils.equals(VoicePlayer.getInstance(context).stateLiveData.value?.uri.toString(), skillCardInfo?.voiceInfo?.link) && VoicePlayer.getInstance(context).isPlaying
    }

    // For an approved clip whose state matches this link and is playing, the observer starts the
    // animation once and shows the seconds left. For example, with whole-number millisecond values
    // of 15000 and 4200, it shows "10s". Any other state resets the button to its start icon.
    private val playUriObserver = Observer<VoicePlayer.PlayState> {
        if (isVoiceReady(skillCardInfo) && it != null) {
            if (TextUtils.equals(it.uri?.toString(), skillCardInfo?.voiceInfo?.link) && it.playing) {
                if (!skill_voice_play_effect.isAnimating()) {
                    skill_voice_play_effect.startAnimation()
                }
                skill_voice_play_ctrl.setBackgroundResource(R.drawable.user_skill_voice_playing)
                skill_voice_play_ctrl.setText(((it.duration - it.position) / 1000).toString() + "s")
                if (!playing) {
                    playing = true
                    playCallBack?.onPlay()
                }
            } else {
                skill_voice_play_effect.stopAnimation(false)
                skill_voice_play_ctrl.setText("")
                skill_voice_play_ctrl.setBackgroundResource(R.drawable.user_skill_voice_play_start)
                if (playing) playCallBack?.onStop()
            }
        }
    }
    private val playClickListener = OnClickListener { v ->
        if (ClickUtils.isFastClick(v)) return@OnClickListener
        if (isCurrentVoicePlaying()) {
            VoicePlayer.getInstance(context).stop()
        } else {
            playVoice()
        }

        //专辑语音播放埋点
        TrackSkillAudioClick().apply {
            this.from = this@SmallerSkillCardView.from
            Trackers.getInstance().sendTrackData(this)
        }
    }

    private fun playVoice() {
        if (!isVoiceReady(skillCardInfo)) return
        skillCardInfo?.voiceInfo?.link?.let {
            // Playback is refused with a toast while the club microphone is occupied.
            if (ClubManagerInstance.getInstance().isMicOccupied) {
                ToastUtils.show("麦上暂不支持录音/播放语音")
                return
            }

            playing = false
            // voiceInfo.duration must be non-null here, because it is force-unwrapped.
            VoicePlayer.getInstance(context).playWithDuration(it, skillCardInfo!!.voiceInfo!!.duration!!)
        }
    }

    /*
     * 加载播放动画
     */
    private fun loadPlayEffect() {
        // Parses the SVGA asset asynchronously; the result is applied through the view's handler,
        // which is null while detached, so the frame is then skipped.
        val parser = SVGAParser(context.applicationContext)
        try {
            parser.parse("skill/skill_voice_play_mask.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    handler?.post(Runnable {
                        skill_voice_play_effect.setVideoItem(videoItem)
                        // Shows frame 0 as a still image until the observer starts the animation.
                        skill_voice_play_effect.stepToFrame(0, false)
                    })
                }

                override fun onError() {
                    AppLogger.e("SkillCardView, 加载播放svga动画失败！")
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setOnPlayCallBack(callBack: PlayCallback) {
        playCallBack = callBack
    }

    fun setOnCarImgChange(imgChange: CardImgChangeListener) {
        imgChangeListener = imgChange
    }

    // Pages are inflated fresh in createItem, filled and added in bindItem, and removed in
    // removeItem; getCount is the size of the filtered list.
    private class SkillCardPagerAdapter(private val items: List<CardInfo>, private val from: String?, private val userModel: UserModel?) : IkUIPagerAdapter() {
        override fun bindItem(container: ViewGroup, item: Any, position: Int) {
            val view = item as View
            view.findViewById<TextView>(R.id.card_name)?.text = items[position].name
            view.findViewById<TextView>(R.id.card_description)?.text = items[position].desc
            view.findViewById<TextView>(R.id.card_summary)?.text = items[position].abstractInfo
            view.findViewById<TextView>(R.id.user_name)?.visibility = View.GONE
            // The nick row stays GONE unless from is find or live_union and a userModel was
            // supplied.
            if (!TextUtils.isEmpty(from) && (from == "find"
                            || from == "live_union")) {
                userModel?.let {
                    view.findViewById<TextView>(R.id.user_name)?.text = it.nick
                    view.findViewById<TextView>(R.id.user_name)?.visibility = View.VISIBLE
                }
            }
            container.addView(view)
        }

        override fun removeItem(container: ViewGroup, position: Int, item: Any) {
            val view = item as View
            container.removeView(view)
        }

        override fun createItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(container.context)
                    .inflate(R.layout.view_skill_list_item_smaller, container, false)
            return view
        }

        override fun isViewFromObject(view: View, item: Any): Boolean {
            return view == item
        }

        override fun getCount(): Int {
            return items.size
        }

        fun getCardAt(position: Int): CardInfo? {
            // Bounds-checked lookup that returns null outside the list instead of throwing.
            return if (position in 0 until items.size)
                items[position]
            else
                null
        }
    }

    companion object {

        /**
         * 音频是否审批通过
         */
        fun isVoiceReady(cardInfo: SkillCardInfo?): Boolean {
            // This is the same status value 2 that bindCardInfo uses to filter cards and to show
            // the play button.
            return cardInfo?.voiceInfo?.status == 2
        }
    }

}
