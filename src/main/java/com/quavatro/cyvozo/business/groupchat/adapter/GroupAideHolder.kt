/*
 * Binds one join-request row: it fills in the title, date, portrait, nickname and requested group,
 * then uses joinStatus to choose which status area to show. Taps on the portrait, name or operator
 * tip open a user profile through DMGT. Agree and cancel taps call the listeners passed in at bind
 * time with this row's bean. Every bind first hides and clears the status views, so a recycled
 * view does not keep the previous row's status state.
 */
package com.quavatro.cyvozo.business.groupchat.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.bean.GroupAideBean
import com.quavatro.cyvozo.business.imchat.ui.utils.MessageDateFormatter
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.mechanism.route.DMGT
import java.util.Date

class GroupAideHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * All visible state and click handlers are set or reset here, so this must run for every bound
     * position. launchTime is treated as seconds and converted to Long before multiplying by 1000.
     * For example, 1700000000 becomes 1700000000000 ms, computed as a Long.
     */
    fun bind(
        bean: GroupAideBean,
        cancelListener: ((GroupAideBean) -> Unit)?,
        agreeListener: ((GroupAideBean) -> Unit)?,
    ) {
        //标题
        itemView.findViewById<TextView>(R.id.group_aide_title).text = "进群申请"
        //时间
        itemView.findViewById<TextView>(R.id.group_aide_date).text =
            MessageDateFormatter().format(Date(bean.launchTime.toLong() * 1000))
        //图像
        itemView.findViewById<AutoScaleDraweeView>(R.id.group_aide_cover).setImageURI(bean.joinPortrait)
        //昵称
        itemView.findViewById<TextView>(R.id.group_aide_name).text = bean.joinNick
        // Both the cover and the name open the applicant's profile (joinUid), together with
        // groupId.
        itemView.findViewById<AutoScaleDraweeView>(R.id.group_aide_cover)
            .setOnClickListener(CoverClickHandler(bean))
        itemView.findViewById<TextView>(R.id.group_aide_name).setOnClickListener(NameClickHandler(bean))
        //申请内容
        itemView.findViewById<TextView>(R.id.group_aide_content).text =
            "申请加入\"${bean.groupName}\""
        //初始化隐藏
        itemView.findViewById<TextView>(R.id.group_aide_bottom_tip).visibility = View.GONE
        // Text and click listener are cleared along with visibility. A status 1 or 2 row with a
        // null operatorNick then shows an empty tip with no click action, not a stale one.
        itemView.findViewById<TextView>(R.id.group_aide_bottom_tip).text = null
        itemView.findViewById<TextView>(R.id.group_aide_bottom_tip).setOnClickListener(null)
        // The operation buttons start hidden, and only status 0 shows them.
        itemView.findViewById<Group>(R.id.group_aide_operation_group).visibility = View.GONE

        // Any status other than 0, 1 or 2 leaves both the tip and the buttons hidden.
        when (bean.joinStatus) {
            0 -> {
                itemView.findViewById<Group>(R.id.group_aide_operation_group).visibility = View.VISIBLE
            }
            1 -> {
                itemView.findViewById<TextView>(R.id.group_aide_bottom_tip).visibility = View.VISIBLE
                bean.operatorNick?.also {
                    // Operator nickname "abc" gives "abc 已同意", and the span from 0 to 3 colors
                    // only the nickname.
                    val spannableStringBuilder = SpannableStringBuilder("$it 已同意")
                    // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the span's start take the
                    // color, while text inserted at its end does not.
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(Color.parseColor("#357FD5")),
                        0,
                        it.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    itemView.findViewById<TextView>(R.id.group_aide_bottom_tip).text = spannableStringBuilder
                    itemView.findViewById<TextView>(R.id.group_aide_bottom_tip)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // The tip opens the operator's profile (operatorId), not the
                                // applicant's.
                                DMGT.openUserProfile(v.context, bean.operatorId, bean.groupId)
                            }
                        })
                }
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.group_aide_bottom_tip).visibility = View.VISIBLE
                bean.operatorNick?.also {
                    // Same layout as status 1, but with the refusal wording; the nickname is still
                    // the only colored part.
                    val spannableStringBuilder = SpannableStringBuilder("$it 已拒绝")
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(Color.parseColor("#357FD5")),
                        0,
                        it.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    itemView.findViewById<TextView>(R.id.group_aide_bottom_tip).text = spannableStringBuilder
                    itemView.findViewById<TextView>(R.id.group_aide_bottom_tip).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View) {
                            DMGT.openUserProfile(v.context, bean.operatorId, bean.groupId)
                        }
                    })
                }
            }
        }
        //操作事件绑定
        itemView.findViewById<TextView>(R.id.group_aide_agree)
            .setOnClickListener(AgreeClickHandler(agreeListener, bean))
        // Both handlers are set whatever the status, but the buttons can only be tapped when
        // status 0 has made their group visible. A null listener turns a tap into a no-op.
        itemView.findViewById<TextView>(R.id.group_aide_cancel)
            .setOnClickListener(CancelClickHandler(cancelListener, bean))
    }

    /**
     * Holds the bean from the bind that created it; every bind replaces it with a new handler.
     */
    private class CoverClickHandler(
        private val bean: GroupAideBean,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            DMGT.openUserProfile(v.context, bean.joinUid, bean.groupId)
        }
    }

    private class NameClickHandler(
        private val bean: GroupAideBean,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            DMGT.openUserProfile(v.context, bean.joinUid, bean.groupId)
        }
    }

    /**
     * Keeps the listener given at bind time rather than reading the adapter's current one.
     */
    private class AgreeClickHandler(
        private val listener: ((GroupAideBean) -> Unit)?,
        private val bean: GroupAideBean,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            listener?.invoke(bean)
        }
    }

    private class CancelClickHandler(
        private val listener: ((GroupAideBean) -> Unit)?,
        private val bean: GroupAideBean,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            listener?.invoke(bean)
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches item views itself.
     */
    companion object ViewHolderFactory {
        fun create(parent: ViewGroup) =
            GroupAideHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_group_aide, parent, false)
            )
    }
}
