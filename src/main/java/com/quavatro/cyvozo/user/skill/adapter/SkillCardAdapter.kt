/*
 * Renders skill cards in a SwipeRecycleView. Placeholders show an unlit empty card, status 1 shows
 * under review, and status 2 shows lit with a drag handle and swipe-to-delete. createItemHolder
 * wires each new holder. Swipe events go to the base adapter's open-row tracking, and card and
 * delete taps go to SwipeViewClickListener after any open row is closed. A long press decides
 * whether the recycle view may drag, and a touch-down on the handle starts a drag. getItemViewType
 * returns the status, or 0 for placeholders, and the long-press check reads that value.
 */
package com.quavatro.cyvozo.user.skill.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.common.plugin.model.CardInfo
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.user.skill.ui.SwipeItemLayout
import com.quavatro.cyvozo.user.skill.ui.SwipeRecycleView

/**
 * @Description: 技能卡列表Adapter
 *
 * @ClassName: SkillCardAdapter
 */
class SkillCardAdapter(
    context: Context,
    private val swipeRecycleView: SwipeRecycleView?
) : BaseSwipeRecyclerAdapter<CardInfo>(context) {

    /**
     * 点击回调的接口
     */
    private var mSwipeViewClickListener: SwipeViewClickListener? = null

    /**
     * With a null listener, card and delete taps still close the open row but are not reported.
     */
    fun setOnSwipeViewClickListener(listener: SwipeViewClickListener?) {
        mSwipeViewClickListener = listener
    }

    class SkillCardHolder(view: View) : BaseRecycleViewHolder<CardInfo>(view) {

        init {
            //调整卡片宽度
            val realSize: Int = DensityUtil.screenWidth(context) - DensityUtil.dp2px(context, 30)
            val clProduct: ConstraintLayout =
                itemView.findViewById(R.id.clSkillCard) as ConstraintLayout
            clProduct.layoutParams.width = realSize
        }

        override fun bindData(item: CardInfo?, position: Int) {
            // Swiping, and so reaching the delete button, is enabled only for non-null items whose
            // status is 2.
            itemView.findViewById<SwipeItemLayout>(R.id.swipeItem).setEnableScroll(
                item != null && item.status == 2)

            // The placeholder branch hides groupExist as INVISIBLE, so it keeps its space. It also
            // resets the drag icon and verify badge, since this holder may have shown a real card
            // before.
            if (item != null && item.isPlaceHolder) {
                itemView.findViewById<TextView>(R.id.cardNameEmpty).text = item.name
                itemView.findViewById<ConstraintLayout>(R.id.clSkillCard)
                    .setBackgroundResource(R.drawable.skill_card_bg_default)
                itemView.findViewById<ImageView>(R.id.ivDrag)
                    .setImageResource(R.drawable.skill_card_arrow)
                itemView.findViewById<TextView>(R.id.cardVerify)
                    .setBackgroundResource(R.drawable.skill_card_verify_status_nothing)
                itemView.findViewById<TextView>(R.id.cardVerify).text = "未点亮"

                itemView.findViewById<Group>(R.id.groupExist).visibility = View.INVISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.clEmpty).visibility = View.VISIBLE

            } else {
                itemView.findViewById<Group>(R.id.groupExist).visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.clEmpty).visibility = View.GONE

                itemView.findViewById<ConstraintLayout>(R.id.clSkillCard)
                    .setBackgroundResource(R.drawable.skill_card_bg)

                // This is the first uploaded image, or null when the list is missing or empty,
                // which clears the previous image.
                val realUri: String? = item?.uploadImage?.firstOrNull()

                itemView.findViewById<AutoScaleDraweeView>(R.id.cardImage)
                    .setImageURI(realUri)
                itemView.findViewById<TextView>(R.id.cardDesc).text = item?.desc
                itemView.findViewById<TextView>(R.id.cardName).text = item?.name
                itemView.findViewById<TextView>(R.id.cardAbsInfo).text = item?.abstractInfo

                // Status values other than 1 and 2 change neither ivDrag nor the verify badge.
                when (item?.status) {
                    1 -> {
                        itemView.findViewById<ImageView>(R.id.ivDrag).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.cardVerify)
                            .setBackgroundResource(R.drawable.skill_card_verify_status_doing)
                        itemView.findViewById<TextView>(R.id.cardVerify).text = "审核中"
                    }
                    2 -> {
                        itemView.findViewById<ImageView>(R.id.ivDrag).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivDrag)
                            .setImageResource(R.drawable.skill_card_drag)

                        itemView.findViewById<TextView>(R.id.cardVerify)
                            .setBackgroundResource(R.drawable.skill_card_verify_status_success)
                        itemView.findViewById<TextView>(R.id.cardVerify).text = "已点亮"
                    }
                }
            }
        }

        companion object {
            fun create(parent: ViewGroup?): SkillCardHolder {
                return SkillCardHolder(
                    LayoutInflater.from(parent?.context).inflate(
                        R.layout.recycle_item_skill_card,
                        parent,
                        false
                    )
                )
            }
        }
    }

    override fun createItemHolder(
        parent: ViewGroup?,
        viewType: Int
    ): BaseRecycleViewHolder<CardInfo> {
        // Listeners are attached once per holder and read layoutPosition at event time, so they
        // follow the holder as it is rebound to other rows.
        val skillCardHolder = SkillCardHolder.create(parent)

        val rootView = skillCardHolder.itemView
        rootView.findViewById<SwipeItemLayout>(R.id.swipeItem).setSwipeButtonListener(this)

        rootView.findViewById<ConstraintLayout>(R.id.clSkillCard)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A tap on the card whose own row is the open one only closes it and is not
                    // reported. Otherwise any open row is closed first, then onItemClick gets the
                    // current position.
                    if (getSwipeLayout() != null && getSwipeLayout() == skillCardHolder.itemView.findViewById<SwipeItemLayout>(
                            R.id.swipeItem
                        )
                    ) {
                        closeOpenedItem()
                        return
                    }
                    closeOpenedItem()
                    mSwipeViewClickListener?.onItemClick(v, skillCardHolder.layoutPosition)
                }

            })

        rootView.findViewById<ConstraintLayout>(R.id.clSkillCard)
            .setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // Dragging is allowed only when the pressed row's view type is 2, meaning a
                    // lit, non-placeholder card. Returning false leaves the long press unconsumed.
                    swipeRecycleView?.canDrag =
                        getItemViewType(skillCardHolder.layoutPosition) == 2
                    return false
                }

            })

        rootView.findViewById<TextView>(R.id.tvDelete).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The open-row reference is cleared before the listener acts on the delete.
                closeOpenedItem()
                mSwipeViewClickListener?.onDeleteClick(v, skillCardHolder.layoutPosition)
            }
        })

        rootView.findViewById<ImageView>(R.id.ivDrag).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A drag starts on finger-down on the handle. Returning true consumes every touch
                // on the handle, so it never reaches the card's click handling.
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    swipeRecycleView?.startItemDrag(skillCardHolder)
                }
                return true
            }
        })

        return skillCardHolder
    }

    /**
     * Example: a placeholder gives 0, a status-1 card gives 1, and a null item or null items gives
     * 0. Every view type still gets a SkillCardHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items?.get(position)

        if (item != null && item.isPlaceHolder) {
            return 0
        } else if (item != null) {
            return item.status
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemHolder only returns SkillCardHolder instances.
        bindItem(holder as BaseRecycleViewHolder<CardInfo>, position)
    }

    fun bindItem(holder: BaseRecycleViewHolder<CardInfo>, position: Int) {
        // A null items list binds null, which takes the non-placeholder branch with empty texts
        // and no image.
        holder.bindData(items?.get(position), position)
    }

}
