/*
 * Shows a tappable entry that summarises pending group join requests, using one of two layouts
 * picked by the from string. The init block inflates either the slide layout or the regular
 * layout, routes taps to GroupAideActivity.launch and hides the badge. After that,
 * updateRequestStatus drives everything the user sees: whether the entry is visible, the badge,
 * the text with the count highlighted, and the relative time label.
 */
package com.quavatro.cyvozo.business.imchat.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.groupchat.GroupAideActivity
import com.quavatro.cyvozo.mechanism.helper.DateHelper
import kotlinx.android.synthetic.main.view_group_helpers.view.*
import kotlinx.android.synthetic.main.view_group_helpers_slide.view.rootLayout

class GroupHelpersView @JvmOverloads constructor(val mContext: Context, val from: String, attributeSet: AttributeSet? = null) :FrameLayout(mContext,attributeSet){

    init {
        // With "mengxin_slide" the whole view is clickable, while with any other value only
        // contentLayout responds to taps.
        if("mengxin_slide" == from ){
            inflate(mContext, R.layout.view_group_helpers_slide, this)
            setOnClickListener {
                GroupAideActivity.launch(mContext)
            }
        }else{
            inflate(mContext, R.layout.view_group_helpers, this)
            contentLayout.setOnClickListener {
                GroupAideActivity.launch(mContext)
            }
        }
        badge.hide()
    }

    fun updateRequestStatus(unprocessRequestCount:Int,time:Long,showHelp: Boolean){
        // When showHelp is false, the root of whichever layout was inflated is hidden and the
        // method returns early, so the badge, text and time keep their previous values.
        if(!showHelp){
            if("mengxin_slide" == from ){
                rootLayout.visibility = View.GONE
            }else{
                contentLayout.visibility = View.GONE
            }
            return
        }else{
            if("mengxin_slide" == from ){
                rootLayout.visibility = View.VISIBLE
            }else{
                contentLayout.visibility = View.VISIBLE
            }
        }

        if(unprocessRequestCount > 0){
            // Counts above 99 show a string resource instead of the number, so 120 shows the
            // resource text and 5 shows "5".
            if(unprocessRequestCount > 99){
                badge.setText(R.string.sixin_unread_more)
            }else{
                badge.setText("$unprocessRequestCount")
            }
            badge.show()
            val spanBuilder = SpannableStringBuilder("你有${unprocessRequestCount}条未处理的入群申请")
            val foreColorSpan =ForegroundColorSpan(0xFFFF6793.toInt())
            // The span starts at index 2 because the sentence has two characters before the
            // number. For a count of 12 it covers indices 2 to 4, which colours "12".
            spanBuilder.setSpan(foreColorSpan,2,"$unprocessRequestCount".length+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.text = spanBuilder
        }else{
            badge.hide()
            content.text = "暂无未处理的入群申请"
        }

        // A time of zero or less hides the label. Otherwise DateHelper formats the time relative
        // to the current clock.
        if(time > 0){
            timeTv.text = DateHelper.formatTime(System.currentTimeMillis(),time)
            timeTv.visibility = View.VISIBLE
        }else{
            timeTv.visibility = View.GONE
        }
    }
}
