/*
 * Draws section headers for a RecyclerView from titles supplied by a SectionDetector.
 * getItemOffsets reserves a header-high gap above section heads, and onDraw paints a band and
 * title into that gap. onDrawOver paints over the content, so the current section's header stays
 * pinned at the top and is pushed up when the next section arrives. A title of "-1" means the item
 * gets no gap and no header.
 */
package com.quavatro.cyvozo.business.user.room.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils

import kotlin.math.max

class SectionDecoration(private val sectionDetector: SectionDetector) : RecyclerView.ItemDecoration() {
    private val textPaint = Paint()
    private val bgPaint = Paint()
    private val headerHeight = SizeUtils.dp2px(30f)
    private val textPadding = SizeUtils.dp2px(20f)
    private var fontMetrics: Paint.FontMetrics
    private var diff: Float = 0f

    init {
        textPaint.color = 0xff999999.toInt()
        textPaint.textSize = SizeUtils.sp2px(12f).toFloat()
        textPaint.typeface = Typeface.DEFAULT_BOLD
        textPaint.isAntiAlias = true
        fontMetrics = textPaint.fontMetrics

        // This is the distance from the text's vertical centre to its baseline, so adding it to a
        // band's centre y centres the text; with top -14 and bottom 4, diff is 9 - 4 = 5.
        diff = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
        bgPaint.color = 0xfff1f0f6.toInt()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)
        val title = sectionDetector.getSectionTitle(position)

        if (title == "-1") return

        // Only position 0 and the items the detector marks as heads get the gap; every other item
        // has its top offset reset to 0.
        if (position == 0 || sectionDetector.isSectionHead(position)) {
            outRect.top = headerHeight
        } else {
            outRect.top = 0
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        val left = parent.paddingStart
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val view = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(view)
            val title = sectionDetector.getSectionTitle(position)

            if (title == "-1") continue

            // The band fills the space just above the child: with view.top 200 and a 90px header
            // it spans 110 to 200, and its baseline is 155 plus diff.
            if (position == 0 || isFirstInSection(position)) {
                val bottom = view.top
                val top = bottom - headerHeight

                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), bgPaint)

                val baseLine = bottom - (bottom - top) / 2f + diff
                c.drawText(title, left + textPadding.toFloat(), baseLine, textPaint)
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val itemCount = state.itemCount
        val childCount = parent.childCount
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        var preTitle: String? = "-1"
        var currentTitle: String
        for (i in 0 until childCount) {
            val view = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(view)
            currentTitle = sectionDetector.getSectionTitle(position)
            // Only the first visible child in each run of equal titles draws a header; "-1"
            // children are skipped but still update preTitle.
            if (currentTitle == "-1" || currentTitle == preTitle) {
                preTitle = currentTitle
                continue
            } else {
                preTitle = currentTitle
            }

            currentTitle = sectionDetector.getSectionTitle(position)
            if (TextUtils.isEmpty(currentTitle)) continue

            val viewBottom = view.bottom
            // top is the header's bottom edge, so once the child scrolls above headerHeight the
            // header stays pinned at the top of the list.
            var top = max(headerHeight, view.top).toFloat()
            if (position + 1 < itemCount) {
                val nextTitle = sectionDetector.getSectionTitle(position + 1)
                // When the next item starts another section and this child's bottom has risen
                // above the pinned edge, the header follows that bottom; a bottom of 40 with a
                // 90px header draws it from -50 to 40.
                if (nextTitle != currentTitle && viewBottom < top) {
                    top = viewBottom.toFloat()
                }
            }

            c.drawRect(left.toFloat(), top - headerHeight, right.toFloat(), top, bgPaint)
            val baseLine = top - headerHeight / 2 + diff
            c.drawText(currentTitle, left + textPadding.toFloat(), baseLine, textPaint)
        }
    }

    /**
     * This compares neighbouring titles rather than asking isSectionHead, so a header is painted
     * wherever the title changes from the previous position.
     */
    private fun isFirstInSection(position: Int): Boolean {
        if (position == 0) return true
        val preTitle = sectionDetector.getSectionTitle(position - 1)
        val currentTitle = sectionDetector.getSectionTitle(position)
        return !TextUtils.equals(preTitle, currentTitle)
    }
}
