/*
 * Shows a full-screen preview of one room background and lets the user confirm it or back out. Its
 * launcher packs the URL, name, type and id into the intent, and onCreate reads them back. Type 2
 * plays an SVGA animation fetched from the URL, and type 1 loads a still image into the drawee
 * view. Confirming returns the launching intent itself as RESULT_OK data, so every extra,
 * including extra_bg_id, goes back to the caller. The title bar's back button returns
 * RESULT_CANCELED.
 */
package com.quavatro.cyvozo.business.audio.background

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.widget.IkTitleBar
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveBackgroundOptClick
import com.quavatro.cyvozo.tracker.Trackers
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.net.URL

@ActivityConfig(keepScreenOn = true, translucentStatus = true, autoSetContentLayoutPaddingStatus = true)
class RoomBackgroundPreviewActivity : CyvoZoBaseActivity() {

    companion object Launcher {

        fun start(context: Activity, id: Int, url: String?, name: String?, type: Int) {
            val intent = Intent(context, RoomBackgroundPreviewActivity::class.java)
            intent.putExtra("extra_bg_url", url)
            intent.putExtra("extra_bg_name", name)
            intent.putExtra("extra_bg_type", type)
            intent.putExtra("extra_bg_id", id)
            // The request code 12 is the same value that
            // RoomBackgroundSelectorActivity.onActivityResult checks before it reads extra_bg_id
            // from the result.
            context.startActivityForResult(intent, 12)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_background_preview)

        findViewById<IkTitleBar>(R.id.title_bar).setNavListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ClickUtils.isFastDoubleClick(v)) {
                    return
                }
                // The result is set before leaving, so the caller sees an explicit cancel.
                setResult(Activity.RESULT_CANCELED)
                onBackPressed()
            }
        })

        // If extras is null, the url falls back to an empty string. Static mode then passes "" to
        // setImageURI, and dynamic mode stops inside loadDynamicBackground.
        val url = intent?.extras?.getString("extra_bg_url", "") ?: ""
        // If extras is null, the name is "N/A". If extras exists but the key is absent,
        // getString's default makes the name an empty string instead.
        val name = intent?.extras?.getString("extra_bg_name", "") ?: "N/A"
        val type = intent?.extras?.getInt("extra_bg_type", 1) ?: 1
        val id = intent?.extras?.getInt("extra_bg_id", 0) ?: 0

        // Each branch makes one of the two background views visible and hides the other. Any type
        // other than 1 or 2 changes neither view and loads nothing.
        if (type == 2) {
            findViewById<SVGAImageView>(R.id.dynamic_background).visibility = View.VISIBLE
            findViewById<AutoScaleDraweeView>(R.id.static_background).visibility = View.GONE
            loadDynamicBackground(url)
        } else if (type == 1) {
            findViewById<SVGAImageView>(R.id.dynamic_background).visibility = View.GONE
            findViewById<AutoScaleDraweeView>(R.id.static_background).visibility = View.VISIBLE
            findViewById<AutoScaleDraweeView>(R.id.static_background).setImageURI(url)
        }
        findViewById<TextView>(R.id.preview_name).text = name

        findViewById<Button>(R.id.confirm_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ClickUtils.isFastDoubleClick(v)) {
                    return
                }
                // 埋点
                val trackLiveBackgroundOptClick = TrackLiveBackgroundOptClick()
                // The tracking event is sent before the result is set, and it carries the id as a
                // string.
                trackLiveBackgroundOptClick.background_id = id.toString()
                Trackers.getInstance().sendTrackData(trackLiveBackgroundOptClick)

                // The activity's own intent is returned, so the caller gets back exactly the
                // extras that start() put in.
                this@RoomBackgroundPreviewActivity.setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    private fun loadDynamicBackground(url : String) {
        // With an empty URL the SVGA view stays visible but never receives a video item.
        if (TextUtils.isEmpty(url)) return

        val parser = SVGAParser(this)

        parser.parse(URL(url), object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                // runOnUiThread runs the view updates on the main thread, whichever thread
                // delivers the parse callback.
                runOnUiThread {
                    findViewById<SVGAImageView>(R.id.dynamic_background).setVideoItem(videoItem)
                    findViewById<SVGAImageView>(R.id.dynamic_background).startAnimation()
                }
            }

            override fun onError() {
                // On a parse failure only a log line is written, and the dynamic view stays blank.
                AppLogger.e("加载动态房间背景失败, url = $url")
            }
        })
    }
}
