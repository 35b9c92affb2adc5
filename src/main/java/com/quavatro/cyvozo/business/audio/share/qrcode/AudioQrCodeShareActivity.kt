/*
 * Shows the current live room's name, id, creator avatar and a QR code, and lets the user save or
 * share that card as an image. A share link is generated from the room, creator and user ids. The
 * link is then encoded into a bitmap on an IO thread and displayed on the main thread. A non-empty
 * qrUrl marks success and gates both buttons. Both buttons first require storage permission and
 * set savePath. Save captures the card view into a PNG under DCIM/Camera. Share reuses that file
 * if present, otherwise saves first, then queues a share dialog.
 */
package com.quavatro.cyvozo.business.audio.share.qrcode

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.galleza.common.ui.widget.IkTitleBar
import com.galleza.common.ui.widget.RoundButton
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.base.utils.permission.InkePermission
import com.quavatro.cyvozo.business.audio.club.AudioDialogQueue
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.common.plugin.model.LiveModel
import com.quavatro.cyvozo.common.util.EncodeUtils
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView
import com.quavatro.cyvozo.linkedme.ShareLinkGenerator
import com.quavatro.cyvozo.linkedme.ShareUrlCallback
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.image.BitmapUtils
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveCodeSavePicClick
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.network.http.DefaultSubscriber
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.webkit.share.UrlShareDialog
import com.quavatro.cyvozo.webkit.share.sharing.ShareModel
import java.io.File
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

@ActivityConfig(useTitleBar = true, swipeBack = true)
class AudioQrCodeShareActivity : OnePageSwipebackActivity(), View.OnClickListener, InkePermission.PermissionCallbacks{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The layout must be set before initView, since initView looks up its views by id.
     */
    override fun initContent() {
        setContentView(R.layout.activity_qrcode_share)
        initView()
    }
    /**
     * Read once from the club manager in initView; when null, no room text is filled, no QR code
     * is generated and sharing returns early.
     */
    private var liveModel: LiveModel? = null
    /**
     * Pixel size converted from dp in initView and used for both sides of the square QR bitmap.
     */
    private var qrWidth: Int = 0
    private var qrHeight: Int = 0
    /**
     * Filled only in onClick once permission is held; saving and sharing build their file path
     * from it, so they must run after that assignment.
     */
    private var savePath: String = ""
    /**
     * Stays empty until a valid QR bitmap is shown; saving and sharing refuse to run while it is
     * empty.
     */
    private var qrUrl: String = ""

    private fun initView() {
        findViewById<IkTitleBar>(R.id.title_bar).setNavListener {
            onBackPressed()
        }
        liveModel = ClubManagerInstance.getInstance().currentLive
        // Room name and show id are filled only when the room has a creator.
        liveModel?.let {live ->
            live.creator?.let {
                findViewById<TextView>(R.id.tv_room_name).text = liveModel?.name
                findViewById<TextView>(R.id.tv_room_id).text = "${liveModel?.show_id}"
            }
        }
        // For example, at a density of 3, 255dp becomes 765px.
        qrWidth = DensityUtil.dpToPx(this, 255f)
        qrHeight = DensityUtil.dpToPx(this, 62f)

        // Must follow the size setup, because the QR encoding started from here reads qrWidth.
        loadCreatorInfo()

        findViewById<RoundButton>(R.id.btn_save_pic).setOnClickListener {v ->
            onClick(v)
        }
        findViewById<RoundButton>(R.id.btn_share_code).setOnClickListener {v ->
            onClick(v)
        }


    }

    override fun onClick(v: View?) {
        v ?: return
        // Repeated fast taps are ignored.
        if (ClickUtils.isFastDoubleClick(v)) return
        val permissions = PermissionHelper.storagePermission
        // Without storage permission, it requests it with code 100 and stops; the tapped action is
        // not resumed when the grant arrives, so the user taps again.
        if (!InkePermission.hasPermissions(*permissions)) {
            // 无权限，申请权限
            InkePermission.requestPermissions(
                    this, ContextUtils.getString(R.string.apply_for_permission),
                    100, *PermissionHelper.storagePermission)
            return
        }

        // Yields a path such as "<external storage>/DCIM/Camera/", ending in a separator so that a
        // file name can be appended.
        savePath = Environment.getExternalStorageDirectory().toString() +
                File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator
        when (v.id) {
            // Save only: prepareShareImage runs with needShare false, and a tracking event is
            // sent.
            com.wellara.chorus.R.id.btn_save_pic -> {
                prepareShareImage()
                Trackers.getInstance().sendTrackData(TrackLiveCodeSavePicClick())
            }
            com.wellara.chorus.R.id.btn_share_code -> shareQrCodeImage()
        }

    }

    override fun onPermissionsDenied(requestCode: Int, deniedPermissions: MutableList<String>?) {
        val storagePermissions = PermissionHelper.storagePermission
        // Only a denial whose first entry is the first storage permission opens the explanation
        // dialog; empty lists and other permissions are ignored.
        if (deniedPermissions.isNullOrEmpty() || deniedPermissions[0] != storagePermissions[0]) {
            return
        }
        PermissionHelper.showPermissionDialog(this, PermissionHelper.buildStorageTip(), "", false)
    }

    override fun onPermissionsGranted(requestCode: Int, grantedPermissions: MutableList<String>?) {
        return
    }

    /**
     * Hands the system result to InkePermission, which reports back through onPermissionsGranted
     * or onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        InkePermission.handleRequestResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Nothing loads without a creator. The spinner shown here is hidden only when a valid QR
     * bitmap arrives.
     */
    private fun loadCreatorInfo() {
        if (liveModel?.creator != null) {
            findViewById<ProgressBar>(R.id.progress_loading).visibility = View.VISIBLE
            if (TextUtils.isEmpty(liveModel?.creator?.portrait)) {
                findViewById<AutoScaleDraweeView>(R.id.iv_head).setActualImageResource(R.drawable.user_avatar_circle_place_holder)
            } else {
                findViewById<AutoScaleDraweeView>(R.id.iv_head).setImageURI(liveModel?.creator?.portrait)
            }
            // Deep-link content carrying room id, creator id, current user id and the QR-code
            // source tag; null ids are written by the string template as "null".
            val qrContent = "blive://?pname=audioroom&audioliveid=${liveModel?.id}&audiouser=${liveModel?.creator?.id}&shareuser=${UserManager.ins().userId}&from=${FromRegistry.qrCode.server}"
            // Uses "-1" as the room id argument when the model has no id.
            ShareLinkGenerator.generateShareLink(this, qrContent, "", "ROOM_QRCODE_SHARE", liveModel?.id ?: "-1", object : ShareUrlCallback {
                override fun onResult(url: String, errorMsg: String) {
                    // An empty url or any error message drops the result, leaving the spinner
                    // visible and qrUrl empty.
                    if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(errorMsg)) {
                        generateQrCode(url)
                    }
                }

            })
        }
    }

    private fun generateQrCode(loadUrl: String?) {
        if (TextUtils.isEmpty(loadUrl)) {
            return
        }
        // The encoded text is the room's share address with "&linkMeUrl=" and the generated link
        // appended.
        Observable.just(liveModel?.shareAddrUrl+"&linkMeUrl="+loadUrl)
            .observeOn(Schedulers.io())
            .map(object : Func1<String, Bitmap> {
                override fun call(t: String?): Bitmap? {
                    return  QrCodeEncoder.createQrCode(t, qrWidth, qrWidth, null)
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<Bitmap>{
                override fun call(bitmap: Bitmap?) {
                    // On success, the view shows the code and qrUrl keeps the generated link, not
                    // the full encoded text; on failure, only a toast appears.
                    if (BitmapUtils.isValid(bitmap)) {
                        findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(bitmap)
                        findViewById<ProgressBar>(R.id.progress_loading).visibility = View.GONE
                        qrUrl = loadUrl!!
                    } else {
                        ToastUtils.show("二维码生成失败，请退出后重试！")
                    }
                }
            }, ErrorLogger)
    }

    /**
     * needShare is true only when called from the share path, so that the dialog opens after the
     * file is written.
     */
    private fun prepareShareImage(needShare: Boolean = false) {
        if (TextUtils.isEmpty(this.qrUrl)) {
            ToastUtils.show("二维码还没生成，请稍后！")
            return
        }
        // The file write happens off the main thread, and the resulting path is delivered back on
        // the main thread.
        Observable.just(true).observeOn(Schedulers.io())
                .map(object : Func1<Boolean, String> {
                    override fun call(save: Boolean?): String? {
                        return saveQrCodeToAlbum()
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(object : Action1<String> {
                    override fun call(path: String?) {
                        // An empty path means saving failed, so no dialog opens.
                        if (needShare && !TextUtils.isEmpty(path)) {
                            openShareDialog(path!!)
                        }
                    }
                }).subscribe(DefaultSubscriber(""))

    }

    private fun shareQrCodeImage() {
        if (TextUtils.isEmpty(qrUrl)) {
            ToastUtils.show("二维码还没生成，请稍后！")
            return
        }
        if (liveModel == null) {
            return
        }
        // Same name formula as saveQrCodeToAlbum, so an image saved earlier for this room is
        // reused.
        val filePath = "${savePath}${EncodeUtils.encode(liveModel?.name)}.png"
        // With no file yet, it saves first; the dialog then opens from prepareShareImage once the
        // path is known.
        if (!File(filePath).exists()) {
            prepareShareImage(true)
            return
        }
        openShareDialog(filePath)
    }

    private fun openShareDialog(path: String) {
        val model = ShareModel()
        model.title = ""
        model.imagePath = path
        // The generated link becomes the share target, while localImage with imagePath makes the
        // saved PNG the shared picture.
        model.targetUrl = qrUrl
        model.content = liveModel?.share_desc
        model.picUrl = FromRegistry.qrCode.server
        model.shareType = "喜欢就分享吧"
        model.localImage = true
        val shareDialog = UrlShareDialog(this)
        shareDialog.setShareItem(model)
        // Queued through AudioDialogQueue instead of being shown directly.
        AudioDialogQueue.enqueue(shareDialog)
    }

    /**
     * Renders the QR card into a PNG in the camera folder; returns its path, or "" on failure.
     */
    private fun saveQrCodeToAlbum(): String {
        var result = ""
        // Captures the whole card layout, not just the QR bitmap, so the room details appear in
        // the image.
        val bitmap = BitmapUtils.captureView(findViewById<View>(R.id.ll_qr_code) as LinearLayout)
        if (bitmap != null && liveModel != null) {
            try {
                val filePath = "${savePath}${EncodeUtils.encode(liveModel?.name)}.png"
                val file = File(filePath)
                BitmapUtils.saveBitmapDefault(file, bitmap)
                val uri = Uri.fromFile(file)
                // The media scanner broadcast makes the new file appear in the gallery.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                ToastUtils.show(resources.getString(R.string.share_sdk_save_pic) + "，在相册可查看")
                result = filePath
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.show(resources.getString(R.string.share_sdk_compress_image_failed))
            }
        }
        return result
    }
    /**
     * Errors from the QR pipeline are only logged, so the spinner stays and qrUrl stays empty.
     */
    private object ErrorLogger : Action1<Throwable>{
        override fun call(err: Throwable) {
            AppLogger.error(err.message)
        }

    }
}
