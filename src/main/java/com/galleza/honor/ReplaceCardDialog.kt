/*
 * Shows a fixed-size three-column grid of every card from HonorCardViewModel so the user can pick
 * the card for slot cardPosition, then reports the choice on EventBus. The inner adapter and
 * holder share the dialog's cards list and selection array. Binding seeds the selection from the
 * incoming card id, taps rewrite it and rebind the rows they touch, and the confirm button reads
 * it. initView has to run from onCreate before the list binds, because cards is only assigned
 * there.
 */
package com.galleza.honor

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.common.ui.dialog.BaseDialog
import com.galleza.honor.adapter.HonorCardBaseAdapter
import com.galleza.honor.adapter.holder.HonorCardBaseHolder
import com.galleza.honor.model.HonorCardEditEvent
import com.galleza.honor.model.HonorCardModel
import com.galleza.honor.viewmodel.HonorCardViewModel
import com.wellara.chorus.R
import com.quavatro.cyvozo.common.widget.campaign.bottompanel.ScreenUtils
import com.opensource.svgaplayer.SVGAImageView
import de.greenrobot.event.EventBus

class ReplaceCardDialog(
    context: Context,
    private val cardPosition: Int,
    selectedCardId: Int
) :
    BaseDialog(context, R.style.fg), View.OnClickListener {

    /**
     * Id of the card the slot held when the dialog opened. Confirm compares the user's choice
     * against it to decide whether to post an event.
     */
    var selectedCardId: Int = selectedCardId
        private set

    // 键 0：选中项的位置，键 1：选中卡片的 id
    private val selection : SparseIntArray = SparseIntArray(2)

    /**
     * Assigned in initView before the adapter is attached. Reading it earlier, for example through
     * getItemCount, throws.
     */
    private lateinit var cards: ArrayList<HonorCardModel>

    /**
     * Adapter over cards whose rows read and seed the dialog's selection. It keeps no state of its
     * own.
     */
    inner class ReplaceCardAdapter : HonorCardBaseAdapter<ReplaceCardHolder>() {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindCardHolder(holder as ReplaceCardHolder, position)
        }

        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createCardHolder(group, viewType)
        }

        fun createCardHolder(parent: ViewGroup, viewType: Int): ReplaceCardHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.gm, parent, false)
            // Each cell is a fixed 72 x 84 dp, and the item decoration's spacing math assumes this
            // 72 dp width.
            view.layoutParams = ViewGroup.LayoutParams(ScreenUtils.dpToPx(72), ScreenUtils.dpToPx(84))
            return ReplaceCardHolder(view)
        }

        override fun getItemCount(): Int {
            return cards.size
        }

        fun bindCardHolder(
            holder: ReplaceCardHolder,
            position: Int
        ) {
            val item = cards[position]
            var selectedId = selectedCardId
            // While nothing is recorded, the row whose id equals the incoming selectedCardId seeds
            // the selection with its own position, so a later tap knows which row to clear.
            // Example: selectedCardId 7 at position 4 records (4, 7) when row 4 is first bound.
            if (selection.size() == 0 && item.cardId == selectedId) {
                recordSelection(position, item.cardId)
                selectedId = item.cardId
            }
            // Once a selection exists, its id wins over the incoming id. That includes the
            // empty-card id written by a deselect, which then marks no row unless a card carries
            // that id.
            holder.bind(position, cards[position]
                , if (selection.size() > 0) selection[1] else selectedId)
        }
    }

    /**
     * Always overwrites both keys, so the array holds at most one pair: the position of the last
     * chosen row and its card id.
     */
    private fun recordSelection(index: Int, cardId: Int) {
        selection.put(0, index)
        selection.put(1, cardId)
    }

    inner class ReplaceCardHolder(itemView: View) : HonorCardBaseHolder(itemView) {
        fun bind(position: Int, cardModel: HonorCardModel, selectedId: Int) {
            // The listener compares against selectedId as it was at this bind. Each selection
            // change rebinds the rows it touches, so those rows pick up the new id.
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    if (cardModel.cardId != selectedId) {
                        if (selection.size() != 0) {
                            // The old position is read before recordSelection overwrites key 0,
                            // then both the old and new rows are rebound so the overlay moves.
                            // Example: with selection (4, 7), tapping row 2 with id 9 sets index
                            // 4, records (2, 9) and rebinds rows 4 and 2.
                            val index = selection[0]
                            recordSelection(position, cardModel.cardId)
                            findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.replace_card_list)
                                .adapter?.notifyItemChanged(index, false)
                            findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.replace_card_list)
                                .adapter?.notifyItemChanged(selection[0], true)
                        } else {
                            recordSelection(position, cardModel.cardId)
                            findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.replace_card_list)
                                .adapter?.notifyItemChanged(selection[0], true)
                        }
                    } else {
                        // Tapping the already-selected card clears the choice by storing the
                        // empty-card id at this position. The rebind then hides this row's
                        // overlay.
                        recordSelection(position, HonorCardTypeConstants.emptyCardId())
                        findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.replace_card_list)
                            .adapter?.notifyItemChanged(selection[0], false)
                    }
                }
            })
            // Holders are recycled, so the text block and all three text views are hidden first
            // and shown again below only when this card needs them. Without this, a reused row
            // would keep the previous card's text.
            itemView.findViewById<View>(com.quavatro.cyvozo.R.id.edit_mode_card_event_text_layout).visibility = View.GONE
            val tvCardEventName =
                itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.card_event_name)
            tvCardEventName.visibility = View.INVISIBLE
            val tvCardName = itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.card_name)
            tvCardName.visibility = View.INVISIBLE
            val tvCardRanking =
                itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.card_ranking)
            tvCardRanking.visibility = View.INVISIBLE
            val llCardNameParams =
                itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.card_name)
                    .layoutParams
            // Margins are set in dp on the constraint params. The type checks leave any other
            // params type untouched.
            if (llCardNameParams is ConstraintLayout.LayoutParams) {
                llCardNameParams.topMargin = ScreenUtils.dpToPx(1)
            }
            val llCardRankingParams =
                itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.card_ranking)
                    .layoutParams
            if (llCardRankingParams is ConstraintLayout.LayoutParams) {
                llCardRankingParams.topMargin = ScreenUtils.dpToPx(2)
                llCardRankingParams.bottomMargin = ScreenUtils.dpToPx(9)
            }
            val lpEventName =
                itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.card_event_name).layoutParams
            if (lpEventName is ConstraintLayout.LayoutParams) {
                lpEventName.bottomMargin = ScreenUtils.dpToPx(7)
            }
            bind(cardModel
                , itemView.findViewById<SimpleDraweeView>(com.quavatro.cyvozo.R.id.static_or_gif_card)
                , itemView.findViewById<SVGAImageView>(com.quavatro.cyvozo.R.id.svga_card))

            val cardName = cardModel.cardName
            // A non-empty name shows the text block. Campaign cards put the name in card_name, and
            // other types put it in card_event_name in white.
            if (!TextUtils.isEmpty(cardName)) {
                val llEventName =
                    itemView.findViewById<View>(com.quavatro.cyvozo.R.id.edit_mode_card_event_text_layout)
                llEventName.visibility = View.VISIBLE
                val cardType = cardModel.cardType
                if (cardType == HonorCardTypeConstants.campaignCardType()) {
                    val tvEventName =
                        itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.card_name)
                    tvEventName.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.card_name).text = cardName
                } else {
                    val tvEventName =
                        itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.card_event_name)
                    tvEventName.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.card_event_name).setTextColor(Color.WHITE)
                    itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.card_event_name).text = cardName
                }
            }

            val rank = cardModel.rank
            // Only campaign cards with a positive rank get a ranking line; rank 3, for example,
            // gives 第3名. A null or zero rank leaves the line hidden by the reset above.
            if (rank != null && rank > 0) {
                if (cardModel.cardType == HonorCardTypeConstants.campaignCardType()) {
                    val tvRanking =
                        itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.card_ranking)
                    tvRanking.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(com.quavatro.cyvozo.R.id.card_ranking).text = "第" + rank + "名"
                }
            }
            // The overlay shows only on the row whose id equals the effective selected id passed
            // in by bindCardHolder.
            itemView.findViewById<FrameLayout>(com.quavatro.cyvozo.R.id.card_selected_view)
                .visibility = if (cardModel.cardId == selectedId) View.VISIBLE else View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sizes the window to wrap its content. The edited attributes are written back through
        // window.attributes below so the change applies.
        val lp = window?.attributes
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = lp
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        val rootView = FrameLayout(context)
        // Because a root is given, inflate attaches the layout to rootView and returns rootView
        // itself.
        val view = LayoutInflater.from(context).inflate(R.layout.gn, rootView)
        view.layoutParams = ViewGroup.LayoutParams(ScreenUtils.dpToPx(320)
            , ViewGroup.LayoutParams.WRAP_CONTENT)
        setContentView(rootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
            , ViewGroup.LayoutParams.WRAP_CONTENT))
        // The list is fixed at 246 x 235 dp. With three 72 dp cells, this leaves 30 dp for the
        // decoration's column gaps.
        findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.replace_card_list).layoutParams.width = ScreenUtils.dpToPx(246)
        findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.replace_card_list).layoutParams.height = ScreenUtils.dpToPx(235)
        (findViewById<TextView>(com.quavatro.cyvozo.R.id.replace_cancel)
            .layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            width = ScreenUtils.dpToPx(95)
            height = ScreenUtils.dpToPx(35)
            marginStart = ScreenUtils.dpToPx(18)
        }
        (findViewById<TextView>(com.quavatro.cyvozo.R.id.replace_confirm)
            .layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            width = ScreenUtils.dpToPx(95)
            height = ScreenUtils.dpToPx(35)
            marginEnd = ScreenUtils.dpToPx(18)
        }
        findViewById<TextView>(com.quavatro.cyvozo.R.id.replace_cancel).setOnClickListener(this)
        findViewById<TextView>(com.quavatro.cyvozo.R.id.replace_confirm).setOnClickListener(this)
        // Assigned here, before the adapter below is attached, because getItemCount reads it.
        cards = HonorCardViewModel.getInstance().getAllCards()
        findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.replace_card_list)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Returns without offsets while no layout manager is attached. The grid
                    // manager is set only after this decoration is added.
                    val layoutManager = parent.layoutManager ?: return
                    val curIndex = parent.getChildLayoutPosition(view)
                    if (layoutManager is GridLayoutManager) {
                        val column = curIndex % layoutManager.spanCount
                        if (column != 0) {
                            // Spreads the width left over after the cells: the leftover is divided
                            // by twice the span count, then multiplied by the column, in integer
                            // math. Example at 2 px per dp: a 492 px list minus 3 x 144 px cells
                            // leaves 60 px, and 60 / 6 = 10, so columns 0, 1 and 2 get left
                            // offsets 0, 10 and 20 px.
                            outRect.left = (parent.measuredWidth - ScreenUtils.dpToPx(72) *
                                    layoutManager.spanCount) / (layoutManager.spanCount * 2) * column
                        }
                        // Every row after the first gets a 15 dp gap above it.
                        if (curIndex >= layoutManager.spanCount) {
                            outRect.top = ScreenUtils.dpToPx(15)
                        }
                    }
                }
            })
        // Three columns with vertical scrolling; the decoration reads this span count.
        findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.replace_card_list)
            .layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(com.quavatro.cyvozo.R.id.replace_card_list)
            .adapter = ReplaceCardAdapter()
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(com.quavatro.cyvozo.R.id.replace_cancel) -> {
                dismiss()
            }
            findViewById<TextView>(com.quavatro.cyvozo.R.id.replace_confirm) -> {
                // No selection means the incoming id matched no bound row and nothing was tapped,
                // so the dialog closes without an event.
                if (selection.size() == 0) {
                    dismiss()
                } else {
                    val targetCardId = selection[1]
                    // An unchanged choice posts nothing. A deselect posts the slot's original card
                    // id with the flag true, and any other new card posts its own id with the flag
                    // false. Example: the slot holds 7, the user taps 7 and confirms, so the
                    // selection id is the empty id and the event carries (cardPosition, 7, true).
                    if (selectedCardId != targetCardId) {
                        if (targetCardId ==  HonorCardTypeConstants.emptyCardId()) {
                            EventBus.getDefault().post(HonorCardEditEvent(cardPosition, selectedCardId, true))
                        } else {
                            EventBus.getDefault().post(HonorCardEditEvent(cardPosition, targetCardId, false))
                        }
                    }
                    dismiss()
                }
            }
        }

    }
}
