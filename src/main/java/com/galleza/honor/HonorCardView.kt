/*
 * Shows a user's honor cards as a horizontal list, with a header, a count of owned cards and
 * controls for an edit mode. While attached, the view registers with EventBus and observes
 * HonorCardViewModel: CardListObserver binds card data, CardChangeObserver reloads after an
 * update, and HonorCardEditEvent posts become update requests. setData should be called to set the
 * user id and layout manager, and attaching then triggers the first load. A stored int preference
 * decides whether a red point is shown on the change control, and detaching removes the observers
 * and clears the view-model instance.
 */
package com.galleza.honor

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.util.DensityUtils
import com.galleza.honor.adapter.HonorCardBaseAdapter
import com.galleza.honor.adapter.holder.HonorCardBaseHolder
import com.galleza.honor.adapter.holder.HonorCardEmptyHolder
import com.galleza.honor.adapter.holder.HonorCardHolder
import com.galleza.honor.adapter.holder.HonorCardNotAcquireHolder
import com.galleza.honor.model.HonorCardEditEvent
import com.galleza.honor.model.PersonalHonorCard
import com.galleza.honor.viewmodel.HonorCardViewModel
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHonorCardChangeClick
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHonorCardNotAcquireShowed
import com.quavatro.cyvozo.tracker.Trackers
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.gl.view.*

class HonorCardView : FrameLayout, View.OnClickListener {
    // True while edit mode is on. It is passed to every holder on bind and is changed only by
    // enterEditMode and exitEditMode.
    private var isEditing = false
    // This is the preference handle read in bindCard. It stays null until bindCard runs outside
    // edit mode, which is why onClick checks it before writing.
    private var changeState: PreferenceHelper.IntPreference? = null
    // Receives View.VISIBLE or View.GONE when the card section should be shown or hidden, and is
    // cleared on detach.
    internal var showStateListener: ((Int) -> Unit)? = null
    // In-memory copy of the red-point state. It is -1 before the first read, and it is set to
    // changingState while the red point shows, so that the next change click persists normalState.
    private var lastChangeState = -1

    // Inner so that it can read personalCard, isEditing and viewModel of the enclosing view. Each
    // item's layoutType selects the kind of holder.
    inner class CardAdapter : HonorCardBaseAdapter<HonorCardBaseHolder>() {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindHolder(holder as HonorCardBaseHolder, position)
        }

        override fun getItemViewType(position: Int): Int {
            return personalCard.cardData[position].layoutType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(parent, viewType)
        }

        override fun getItemCount(): Int {
            return personalCard.cardData.size
        }

        fun createHolder(
            parent: ViewGroup,
            viewType: Int
        ): HonorCardBaseHolder {
            // Any view type other than the not-acquired and empty types falls back to a regular
            // card holder.
            return if (viewType == HonorCardConfig.HonorCardTypeConstants.notAcquireType()) {
                HonorCardNotAcquireHolder.create(parent)
            } else if (viewType == HonorCardConfig.HonorCardTypeConstants.emptyType()) {
                HonorCardEmptyHolder.create(parent)
            } else {
                HonorCardHolder.create(parent)
            }
        }

        fun bindHolder(holder: HonorCardBaseHolder, position: Int) {
            holder.bindItem(isEditing, position, personalCard, viewModel.getUserId())
        }
    }

    // Looked up through getInstance on every access rather than cached in a field.
    internal val viewModel: HonorCardViewModel get() = HonorCardViewModel.getInstance()

    private val listStateObserver = CardListObserver(this)
    private val changeResultObserver = CardChangeObserver(this)

    // Assigned by CardListObserver before it creates the adapter. The adapter and the edit-mode
    // methods read it, so they rely on a non-null result having arrived first.
    internal lateinit var personalCard: PersonalHonorCard

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView()
    }

    fun setHonorCardViewShowStateListener(listener: ((Int) -> Unit)?) {
        showStateListener = listener
    }

    // Called only for the user's own cards. It shows the header and count, then sets the change
    // controls by edit state, and outside edit mode it reads the stored state to decide on the red
    // point.
    internal fun bindCard(card: PersonalHonorCard) {
        honor_card_title.visibility = VISIBLE
        honor_card_owned_size.visibility = VISIBLE
        honor_card_owned_size.text = "(共点亮${card.ownedCardSize}张荣誉卡)"
        if (isEditing) {
            card_change_group.visibility = INVISIBLE
            card_change_finish_tv.visibility = VISIBLE
            card_change_red_point.visibility = GONE
        } else {
            card_change_group.visibility = VISIBLE
            card_change_finish_tv.visibility = GONE
            // The red point stays until the user has opened the change mode once
            changeState = PreferenceHelper.getIntPreference(
                HonorCardConfig.HonorCardTypeConstants.preferenceKey(),
                HonorCardConfig.HonorCardTypeConstants.defaultValue()
            )
            lastChangeState = changeState!!.get()
            // If the stored value is the default, the red point shows only when card.hasCard is 1.
            // If it is normalState, the red point is hidden. Any other stored value leaves the red
            // point as it was.
            if (lastChangeState == HonorCardConfig.HonorCardTypeConstants.defaultValue()) {
                if (card.hasCard == 1) {
                    card_change_red_point.visibility = VISIBLE
                    // Not written to the preference here; the write happens in onClick on the next
                    // change click.
                    lastChangeState = HonorCardConfig.HonorCardTypeConstants.changingState()
                } else {
                    card_change_red_point.visibility = GONE
                }
            } else if (lastChangeState == HonorCardConfig.HonorCardTypeConstants.normalState()) {
                card_change_red_point.visibility = GONE
            }
        }
        // Sent on every bind, in both edit and normal mode.
        Trackers.getInstance().sendTrackData(TrackHonorCardNotAcquireShowed())
    }

    // Everything in the header starts hidden until the first card result decides what to show.
    private fun initView() {
        LayoutInflater.from(context).inflate(com.wellara.chorus.R.layout.gl, this)
        card_change_iv.setOnClickListener(this)
        card_change_tv.setOnClickListener(this)
        card_change_finish_tv.setOnClickListener(this)
        card_change_group.visibility = GONE
        card_change_red_point.visibility = GONE
        card_change_finish_tv.visibility = GONE
        honor_card_title.visibility = GONE
        honor_card_owned_size.visibility = GONE
    }

    // Stores the user id in the view model and prepares the list, while the load itself starts in
    // onAttachedToWindow.
    fun setData(userId: Int) {
        viewModel.setUserId(userId)
        card_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val layoutManager = parent.layoutManager
                val pos = layoutManager?.getPosition(view)
                val adapter = parent.adapter
                if (adapter != null) {
                    val size = adapter.itemCount - 1
                    // Every item except the last gets a 3 dp right gap. For example, with 4 items,
                    // positions 0 to 2 get the gap and position 3 does not. An item whose position
                    // is unknown also gets the gap.
                    if (pos == null || pos != size) {
                        outRect.right = DensityUtils.dp2px(3f)
                    }
                }
            }
        })
        card_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun onClick(v: View?) {
        if (v == card_change_iv || v == card_change_tv) {
            // With no cards, the click only shows a toast and edit mode is not entered.
            if (!viewModel.hasCards()) {
                ToastUtils.show("暂未获得卡片哦~")
                return
            }
            // Persists normalState once, on the first click after bindCard showed the red point,
            // so later binds keep the red point hidden.
            if (lastChangeState == HonorCardConfig.HonorCardTypeConstants.changingState() && changeState != null) {
                changeState!!.set(HonorCardConfig.HonorCardTypeConstants.normalState())
                lastChangeState = HonorCardConfig.HonorCardTypeConstants.normalState()
            }
            enterEditMode()
            Trackers.getInstance().sendTrackData(TrackHonorCardChangeClick())
        } else if (v == card_change_finish_tv) {
            exitEditMode()
        }
    }

    // Hides the change controls and red point, shows the finish button, and asks the adapter to
    // rebind every item with the new isEditing flag as payload.
    private fun enterEditMode() {
        isEditing = true
        card_change_finish_tv.visibility = VISIBLE
        card_change_group.visibility = INVISIBLE
        card_change_red_point.visibility = GONE
        (card_list.adapter)?.notifyItemRangeChanged(0, personalCard.cardData.size, isEditing)
    }

    // Reverses enterEditMode but leaves the red point as it is.
    private fun exitEditMode() {
        isEditing = false
        card_change_finish_tv.visibility = GONE
        card_change_group.visibility = VISIBLE
        (card_list.adapter)?.notifyItemRangeChanged(0, personalCard.cardData.size, isEditing)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isRegistered check keeps repeated attaches from registering twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // observeForever is used because a View is not a LifecycleOwner, so these observers must
        // be removed by hand in onDetachedFromWindow.
        viewModel.getCardData().observeForever(listStateObserver)
        viewModel.getUpdateStatus().observeForever(changeResultObserver)
        // The loaded data arrives through listStateObserver.
        viewModel.loadShowCardData()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        viewModel.getCardData().removeObserver(listStateObserver)
        viewModel.getUpdateStatus().removeObserver(changeResultObserver)
        // Drops the view-model instance, so the next access through viewModel goes through
        // getInstance again.
        HonorCardViewModel.clearInstance()
        showStateListener = null
    }

    // EventBus calls this on the main thread. A deletion sends deleteFlag in place of a card id,
    // and the result comes back through CardChangeObserver, which reloads the list on success.
    fun onEventMainThread(event: HonorCardEditEvent) {
        if (event.del) {
            viewModel.updateCardShowStatus(event.index, HonorCardConfig.HonorCardTypeConstants.deleteFlag())
        } else {
            viewModel.updateCardShowStatus(event.index, event.cardId)
        }
    }
}
