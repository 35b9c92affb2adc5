/*
 * Shows a list of image URIs in a full-screen dialog as swipeable pages, with a "current/total"
 * counter and a close button. show() inflates the layout and makes the pager a square. It wires a
 * page listener that rewrites the counter, attaches a private adapter holding a copy of the list,
 * stretches the window to match its parent and shows it. The adapter's create, bind and remove
 * hooks inflate one item view per page, load its URI into it, and add it to or take it out of the
 * pager container.
 */
package com.quavatro.cyvozo.user.skill.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.common.ui.util.DensityUtils
import com.quavatro.cyvozo.R

/**
 * 大图预览弹窗
 */
object ImagePreviewDialog {

    /** Callers reach the dialog as ImagePreviewDialog.instance. */
    val instance: ImagePreviewDialog
        get() = this

    /**
     * Returns without showing anything when the context or list is null or the list is empty; null
     * entries inside the list are passed on to the image view as they are.
     */
    fun show(context: Context?, list: List<String?>?) {
        if (context == null || list == null || list.isEmpty()) return
        val dialog = Dialog(context, R.style.ImagePreviewDialogStyle)
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_image_preview, null)
        val viewPager: IkUIViewPager = contentView.findViewById(com.wellara.chorus.R.id.view_pager)
        // Width and height both take the screen width, so the pager is a square, e.g. 1080x1080 px
        // on a 1080-px-wide screen.
        val params = viewPager.layoutParams
        params.width = DensityUtils.getScreenWidth(context)
        params.height = DensityUtils.getScreenWidth(context)
        viewPager.layoutParams = params
        val indicatorTV = contentView.findViewById<TextView>(R.id.indicator)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Position is zero-based, so the third of five pages reads "3/5".
                indicatorTV.text = "${position + 1}/${list.size}"
            }
        })
        viewPager.adapter = ImagePagerAdapter(list)
        if (list.size <= 1) {
            indicatorTV.visibility = View.GONE
        }
        // The listener fires only on page changes, so the first page's text is set here; with a
        // single image the counter stays hidden.
        indicatorTV.text = "1/${list.size}"
        if (list.size <= 1) {
            indicatorTV.visibility = View.GONE
        }


        dialog.setContentView(contentView)
        // MATCH_PARENT on both sides makes the window fill the screen; the attributes must be
        // assigned back for the window to apply them.
        dialog.window?.run {
            attributes?.run {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                attributes = this
            }
        }

        contentView.findViewById<ImageButton>(com.wellara.chorus.R.id.close_button)
            .setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private class ImagePagerAdapter(urlList: List<String?>?) : IkUIPagerAdapter() {

        /**
         * Own copy of the caller's list, so later changes to that list do not change the page
         * count.
         */
        private val items: MutableList<String?>?

        init {
            items = if (urlList == null) null else ArrayList<String?>(urlList)
        }

        override fun createItem(container: ViewGroup, position: Int): Any {
            return LayoutInflater.from(container.context)
                .inflate(R.layout.image_preview_item, container, false)
        }

        override fun bindItem(container: ViewGroup, view: Any, position: Int) {
            // The root of image_preview_item must be a SimpleDraweeView, or this cast throws
            // ClassCastException.
            val simpleDraweeView = view as SimpleDraweeView
            // Pages exist only when items is non-null, because getCount returns 0 otherwise.
            simpleDraweeView.setImageURI(items!![position])
            container.addView(simpleDraweeView)
        }

        override fun removeItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        override fun getCount(): Int {
            return if (items == null) 0 else items.size
        }

        /**
         * Pages are matched by identity because the object kept for each page is the inflated view
         * itself.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }
}
