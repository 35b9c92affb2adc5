/*
 * Shows a full-screen dialog that plays a vehicle's SVGA animation on repeat, finding the file for
 * a resource id through VehicleAnimResManager. The file is looked up and parsed in the show
 * listener, so the work starts only once the dialog is on screen. A missing file, a parse error or
 * any thrown exception shows the error layout, while a successful parse hides it and starts
 * playback. The close button dismisses the dialog.
 */
package com.quavatro.cyvozo.user.privilege.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import com.cyvozo.gift.giftwall.slider.vehicle.manager.VehicleAnimResManager
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.io.FileInputStream

object SvgaPreviewDialog {
    fun show(context: Context?, resId: Int) {
        // A null context or an id of -1 means no dialog is built at all.
        if (context == null || resId == -1) {
            return
        }
        val dialog = Dialog(context, R.style.ImagePreviewDialogStyle)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_svga_preview, null)
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface?) {
                // A null result means there is no file for this id, so the error layout is shown
                // and parsing is skipped.
                val svgaFile = VehicleAnimResManager.getAnimFile(resId)
                if (svgaFile == null) {
                    view.findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
                    return
                }
                val parser = SVGAParser(context)
                try {
                    // The stream is opened inside the try, so a failure to open the file reaches
                    // the catch below and shows the error layout.
                    val fis = FileInputStream(svgaFile)
                    parser.parse(fis, svgaFile.getPath(), object : SVGAParser.ParseCompletion {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            view.findViewById<LinearLayout>(R.id.ll_error).visibility = View.GONE
                            // A loop count of -1 keeps the animation repeating while the dialog is
                            // open.
                            view.findViewById<SVGAImageView>(R.id.preview_svga).loops = -1
                            view.findViewById<SVGAImageView>(R.id.preview_svga).videoItem = videoItem
                            view.findViewById<SVGAImageView>(R.id.preview_svga).startAnimation()
                        }

                        override fun onError() {
                            // On a parse failure the user gets both a toast and the error layout.
                            ToastUtils.show("加载预览失败，请重试")
                            view.findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                    view.findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
                }
            }
        })
        dialog.setOnDismissListener(DismissListener)
        view.findViewById<ImageButton>(R.id.close_button).setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(view)
        val win = dialog.window
        // Width and height are set to MATCH_PARENT so the dialog fills the screen; this step is
        // skipped if the window or its attributes are missing.
        if (win?.attributes != null) {
            val lp = win.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            win.attributes = lp
        }
        dialog.show()
    }

    private object DismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
        }
    }
}
