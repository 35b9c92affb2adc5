/*
 * Lists H5 recharge channels and opens a tapped channel's url in another app. Each row shows one
 * H5ChannelItem's icon, title and subtitle and gets a click listener that holds that row's holder
 * and item. After a fast double-click guard, a click calls openChannel, which picks the target app
 * in this order: a listed package that can resolve the url, then the handler resolved for a view
 * intent, then the named browser package.
 */
package com.quavatro.cyvozo.pay.widget

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.pay.entity.H5ChannelItem

class H5ChannelAdapter(private val items: List<H5ChannelItem>) : RecyclerView.Adapter<H5ChannelAdapter.H5ChannelViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H5ChannelViewHolder {
        return H5ChannelViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.pay_h5_list_item, parent, false)
        )
    }

    override fun getItemCount(): Int = items.size

    /**
     * Views are looked up on every bind and the click listener is replaced each time, so a
     * recycled row always opens its current item.
     */
    override fun onBindViewHolder(holder: H5ChannelViewHolder, position: Int) {
        val item = items[position]
        val root = holder.itemView
        root.findViewById<AutoScaleDraweeView>(R.id.channel_icon).setImageURI(item.iconUrl)
        root.findViewById<TextView>(R.id.channel_title).text = item.title
        root.findViewById<TextView>(R.id.channel_subtitle).text = item.subtitle
        root.setOnClickListener(HolderClickListener(holder, item))
    }

    inner class H5ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class HolderClickListener(
        private val holder: H5ChannelViewHolder,
        private val item: H5ChannelItem
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            if (ClickUtils.isFastDoubleClick(v)) return
            // The context is read from the row when the click happens, not stored in the listener.
            val context = holder.itemView.context
            openChannel(context, item)
        }
    }

    companion object {
        /**
         * Opens the channel url with the first listed package that can handle it,
         * otherwise with the default handler or the stock browser.
         */
        fun openChannel(context: Context, item: H5ChannelItem) {
            if (item.url.isNullOrEmpty()) {
                AppLogger.e("打开H5充值渠道失败，url为空")
                return
            }
            val pm = context.packageManager
            var intent: Intent? = null
            val packages = item.packages
            if (packages != null) {
                // Packages are tried in list order and the loop stops at the first that resolves;
                // with [a, b] where only b has a matching activity, the intent targets b. A null
                // or empty list falls through to the view intent below.
                for (pkg in packages) {
                    val i = Intent().apply {
                        data = Uri.parse(item.url)
                        setPackage(pkg)
                    }
                    if (pm.resolveActivity(i, 0) != null) {
                        intent = i
                        break
                    }
                }
            }
            if (intent == null) {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.url))
                val info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                if (info != null) {
                    // 设置具有处理能力的app处理url，不一定是默认浏览器
                    intent.setPackage(info.resolvePackageName)
                } else {
                    intent.setPackage("com.android.browser")
                }
            }
            // NEW_TASK lets startActivity work when the given context is not an Activity.
            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                AppLogger.e("打开H5充值渠道失败，没有可处理url的应用")
            }
        }
    }
}
