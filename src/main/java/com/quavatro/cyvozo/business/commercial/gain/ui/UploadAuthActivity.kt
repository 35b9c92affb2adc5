/*
 * Drives an identity-card certification screen. It loads the current certification detail through
 * UploadAuthPresenter and collects two images, slot 0 and slot 1, each chosen by tapping one of
 * two containers. Images can come from the album picker, from the card scanner, or from event
 * 2098; each file is uploaded with UploadHelper, and the two returned URLs are committed through
 * the presenter. currentImageType is the shared cursor that every image source reads to decide
 * which slot a result fills, and saveBitmapAndUpload and UploadCallback copy it at the start so a
 * later tap cannot redirect an upload that is already running. The scan engine and the event
 * listener are set up in onCreate and released in onDestroy.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.LeadingMarginSpan
import android.util.SparseArray
import android.view.View

import com.facebook.imagepipeline.request.ImageRequest
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.permission.InkePermission
import com.quavatro.cyvozo.business.commercial.gain.model.UploadAuthResultEvent
import com.quavatro.cyvozo.business.commercial.gain.presenter.UploadAuthPresenter
import com.quavatro.cyvozo.business.commercial.gain.entity.CertificationDataDetailModel
import com.quavatro.cyvozo.business.commercial.gain.ui.certification.CertificationCallback
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.common.storage.StorageDirs
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.event.EventListener
import com.quavatro.cyvozo.mechanism.event.EventManager
import com.quavatro.cyvozo.mechanism.http.UploadHelper
import com.quavatro.cyvozo.mechanism.http.Uploader
import com.quavatro.cyvozo.mechanism.image2.ImageLoader
import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder
import com.quavatro.cyvozo.mechanism.image2.PicLoader
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import com.quavatro.cyvozo.photoselector.picker.PhotoSelector
import com.quavatro.cyvozo.photoselector.album.PhotoInfo

import dalravex.cardrec.RecCardManager
import dalravex.cardrec.Status
import dalravex.callback.ScanListener
import dalravex.core.EngineManager

import java.io.File

import kotlinx.android.synthetic.main.activity_upload_auth.*

import org.json.JSONException
import org.json.JSONObject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * @desc    上传图片到服务器
 */
@ActivityConfig(statusBarTranslucent = true, statusBarDarkFont = true, fitsSystemWindows = true)
class UploadAuthActivity : CyvoZoBaseActivity(), InkePermission.PermissionCallbacks, CertificationCallback, ScanListener {
  /**
   * Slot picked by the last container tap: 0 for the facade container and 1 for the obverse
   * container. The same number is the key into imageNetUrls and the type handed to UploadCallback.
   */
  private var currentImageType = 0
  private var presenter: UploadAuthPresenter? = null
  private var chooseImageDialog: ChooseImageDialog? = null
  /**
   * Set once a slot has an image. refreshCommitButtonBg gives the commit button its clickable look
   * only when both flags are true.
   */
  private var facadeUploaded = false
  private var obverseUploaded = false
  /**
   * Image origin sent with the commit: 1 after the album option and 2 after the camera option. It
   * stays 0 if neither option was chosen on this screen instance.
   */
  private var imageSource = 0
  /**
   * Uploaded image URLs keyed by slot 0 and 1. A successful upload puts a URL and a failed one
   * removes it, so size() == 2 means both slots currently hold a server URL.
   */
  private val imageNetUrls = SparseArray<String>()

  /**
   * Uploads file paths posted under event id 2098 into the slot that is current when the event
   * arrives. data must be a non-null String, or the cast throws.
   */
  private val eventListener = object : EventListener {
    override fun onEvent(what: Int, arg1: Int, arg2: Int, data: Any?) {
      val path = data as String
      uploadImage(path)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_upload_auth)

    // The scan engine has to be initialised here before startCardRecognition can start a scan;
    // onDestroy releases it.
    EngineManager.getInstance().initEngine(this)
    RecCardManager.getInstance().setOcrText("com.quavatro.cyvozo")

    mTitleBar.title.setText(resources.getString(R.string.str_upload_auth_title))
    mTitleBar.setOnClick(object : GlobalTitleBar.BackClickListener {
      override fun onBack() {
        finish()
      }
    })

    presenter = UploadAuthPresenter(this)

    chooseImageDialog = ChooseImageDialog(this)

    chooseImageDialog?.setOnPhotoAlbumClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        chooseImageDialog?.dismiss()

        imageSource = 1
        // 选择本地图片
        PhotoSelector.select(this@UploadAuthActivity, true, cardAspectRatio, 4, object : PhotoSelector.PhotoSelectCallback {
          override fun onPhotosSelected(photos: MutableList<PhotoInfo>?) {
            // Only the first selected photo is used. A null or empty selection, or a first photo
            // with a null path, uploads nothing.
            if (photos != null && !photos.isEmpty()) {
              val selectedImage = photos[0]
              selectedImage.path?.let {
                uploadImage(it)
              }
            }
          }
        })
      }
    })

    chooseImageDialog?.setOnTakePhotoClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        chooseImageDialog?.dismiss()
        imageSource = 2
        // 打开相机
        checkCameraPermission()
      }
    })

    // 选择正面形象照
    mFacadeContainer.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // A click flagged by ClickUtils.isFastClick is dropped, so currentImageType and the dialog
        // stay as they were.
        if (ClickUtils.isFastClick(v)) {
          return
        }
        currentImageType = 0
        showChooseImageDialog()
      }
    })

    // 选择证件正面或反面照
    mObverseContainer.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        if (ClickUtils.isFastClick(v)) {
          return
        }
        currentImageType = 1
        showChooseImageDialog()
      }
    })

    mCommitBtn.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        AppLogger.info("UploadAuthActivity", "mCommitBtn setOnClickListener size: ${imageNetUrls.size()}")
        // Commit goes ahead only when both slots hold a URL. For example, if the facade upload
        // succeeded but the obverse upload failed, size() is 1 and the tap does nothing. After a
        // commit, the button is switched to the status 3 (under review) look.
        if (imageNetUrls.size() == 2) {
          presenter?.commit(imageNetUrls.get(0),
              imageNetUrls.get(1), imageSource)

          updateCommitButtonStatus(0x3)
        }
      }
    })

    // The loaded detail is handled in onDetailLoaded, which rewrites the button for statuses 0, 2
    // and 3 regardless of what refreshCommitButtonBg sets below.
    presenter?.loadDetail()

    refreshCommitButtonBg()

    setDefaultImagesVisible()

    setupTipsText()

    // Registered after the views and the dialog are set up, and unregistered with the same id in
    // onDestroy.
    EventManager.getInstance().register(2098, eventListener)
  }

  private fun setDefaultImagesVisible() {
      mDefaultFacadeImageView.visibility = View.VISIBLE
      mDefaultObverseImageView.visibility = View.VISIBLE
  }

  private fun showChooseImageDialog() {
    chooseImageDialog?.show()
  }

  private fun checkCameraPermission() {
    // If every camera permission is already held, the scan starts at once. Otherwise only the
    // still-denied permissions are requested, with request code 100; if filtering leaves none,
    // nothing happens.
    if (InkePermission.hasPermissions(*PermissionHelper.cameraPermission)) {
      startCardRecognition()
    } else {
      val filteredPermissions = PermissionHelper.filterDeniedPermissions(this, PermissionHelper.cameraPermission)
      if (filteredPermissions.isNotEmpty()) {
        InkePermission.requestPermissions(
            this,
            ContextUtils.getString(R.string.apply_for_permission),
            100,
            *filteredPermissions)
      }
    }
  }

  private fun startCardRecognition() {
    // Cropping is switched off before every scan start.
    RecCardManager.getInstance().setCropEnabled(false)
    RecCardManager.getInstance().startScan(this, this, RecCardManager.cardType.DALRAVEXCardTypeIDCARD)
  }

  override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
    AppLogger.info("UploadAuthActivity", "onPermissionsDenied: ")
    // Only a denied CAMERA permission shows the explanation dialog; other denials are only logged.
    if (perms != null && perms.contains(Manifest.permission.CAMERA)) {
      PermissionHelper.showPermissionDialog(this, PermissionHelper.buildCameraTip(this), "", false)
    }
  }

  override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
    AppLogger.info("UploadAuthActivity", "onPermissionsGranted: ")
    if (perms != null && perms.contains(Manifest.permission.CAMERA)) {
      // The whole camera permission set is rechecked, because perms containing CAMERA alone does
      // not show that every camera permission is held.
      if (InkePermission.hasPermissions(*PermissionHelper.cameraPermission)) {
        startCardRecognition()
      }
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    // Forwards the result to InkePermission, with this activity as the callbacks object for
    // onPermissionsGranted and onPermissionsDenied.
    InkePermission.handleRequestResult(requestCode, permissions, grantResults, this)
  }

  /**
   * A null bitmap, or a slot other than 0 or 1, does nothing. The captured bitmap is shown in the
   * default image view at once, and the slot flag is set before the upload has finished. The file
   * name carries System.currentTimeMillis, so repeated captures get distinct names.
   */
  override fun onImageCaptured(bitmap: Bitmap?) {
    AppLogger.info("UploadAuthActivity", "onCardDetected: ")
    // Used as a prefix: the file name is appended to it directly, with no separator added.
    val path = StorageDirs.getNewImageDir()
    bitmap?.let {
      if (currentImageType == 0) {
        mFacadeDescTextView.visibility = View.GONE
        mFacadeImageView.visibility = View.GONE
        mDefaultFacadeImageView.visibility = View.VISIBLE
        mDefaultFacadeImageView.setImageBitmap(it)
        val saveFileName = "Id_card_facade_" + System.currentTimeMillis() + ".png"
        saveBitmapAndUpload(path + saveFileName, it)
        facadeUploaded = true
      } else if (currentImageType == 1) {
        mObverseDescTextView.visibility = View.GONE
        mObverseImageView.visibility = View.GONE
        mDefaultObverseImageView.visibility = View.VISIBLE
        mDefaultObverseImageView.setImageBitmap(it)
        val saveFileName = "Id_card_obverse_" + System.currentTimeMillis() + ".png"
        obverseUploaded = true
        saveBitmapAndUpload(path + saveFileName, it)
      }
    }
  }

  private fun saveBitmapAndUpload(path: String, bitmap: Bitmap) {
    // Copies the slot now, because the save runs on the io scheduler and the upload only starts
    // later on the main thread. By then currentImageType may already have changed.
    val type = currentImageType
    Observable.create(SaveBitmapOnSubscribe(path, bitmap))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Action1<String> {
          override fun call(savedPath: String) {
            AppLogger.info("UploadAuthActivity", "saveBitmap2: $savedPath")
            UploadHelper.uploadFile(savedPath, UploadCallback(type))
          }
        })
  }

  override fun onScanStatus(status: Status?) {
    AppLogger.info("UploadAuthActivity", "onCardDetectedNative: ")
  }

  override fun onScanStart() {
    AppLogger.info("UploadAuthActivity", "onCameraDenied: ")
  }

  /**
   * 提交认证信息回调
   * @param result
   */
  override fun onSaveResult(result: ModelHttpResponse<BaseModel>) {
    // The result event is posted before the success check, so listeners receive both successful
    // and failed commits.
    de.greenrobot.event.EventBus.getDefault().post(UploadAuthResultEvent(result.errorCode, result.message));
    if (result.success) {
      // 提交成功，关闭此页面
      finish()
    } else {
      // 提交失败，更新底部按钮状态
      mCommitBtn.setText(resources.getString(R.string.str_upload_auth_commit_fail))
      mCommitBtn.background = resources.getDrawable(R.drawable.shape_bg_buttom_normal)
      mCommitBtn.setTextColor(Color.parseColor(""))
      mCommitBtn.isClickable = false

      ToastUtils.show(result.message)
    }
  }

  /**
   * updateCommitButtonStatus runs first, and the when block then sets the button again, repeating
   * its settings for statuses 2 and 3. Status 0 adds the commit text. Status 1 swaps the form for
   * the success container. Any other status leaves the layout as it is.
   */
  override fun onDetailLoaded(certification: CertificationDataDetailModel) {
    // 将认证信息传给选图弹窗
    chooseImageDialog?.bindModel(certification)
    // 更新按钮状态
    updateCommitButtonStatus(certification.status)
    // 显示上传示例照
    showExampleImage(certification.example_card_img)

    // 认证状态：0-待提交，1-认证成功，2-认证失败，3-审核中
    when (certification.status) {
      0 -> {
        mCommitBtn.text = resources.getString(R.string.str_upload_auth_status_commit)
        mCommitBtn.background = resources.getDrawable(R.drawable.shape_bg_buttom_normal)
        mCommitBtn.setTextColor(Color.parseColor(""))
        mCommitBtn.isClickable = false
      }
      1 -> {
        mScrollView.visibility = View.GONE
        mAuthSuccessContainer.visibility = View.VISIBLE
      }
      // Status 2 appends the server reason to the fail prefix and shows the previously submitted
      // images. It keeps both containers clickable and shows the no-pass marks, so the user can
      // choose replacement images.
      2 -> {
        mErrorTextView.text = resources.getString(R.string.str_auth_commit_fail) + certification.reason
        mErrorTextView.visibility = View.VISIBLE
        mCommitBtn.text = resources.getString(R.string.str_upload_auth_status_fail)
        mCommitBtn.background = resources.getDrawable(R.drawable.shape_bg_buttom_normal)
        mCommitBtn.setTextColor(Color.parseColor(""))
        mCommitBtn.isClickable = false
        showCardImages(certification.card_img_url_f, certification.card_img_url_b)
        mFacadeContainer.isClickable = true
        mObverseContainer.isClickable = true
        mFacadeContainer_no_pass.visibility = View.VISIBLE
        mObverseContainer_no_pass.visibility = View.VISIBLE
      }
      // Status 3 shows the submitted images but makes both containers unclickable and hides the
      // no-pass marks, so nothing can be changed while the submission is under review.
      3 -> {
        mCommitBtn.text = resources.getString(R.string.str_upload_auth_status_review)
        mCommitBtn.background = resources.getDrawable(R.drawable.shape_bg_buttom_normal)
        mCommitBtn.setTextColor(Color.parseColor(""))
        mCommitBtn.isClickable = false
        showCardImages(certification.card_img_url_f, certification.card_img_url_b)
        mFacadeContainer.isClickable = false
        mObverseContainer.isClickable = false
        mFacadeContainer_no_pass.visibility = View.GONE
        mObverseContainer_no_pass.visibility = View.GONE
      }
    }
  }

  /**
   * 更新底部按钮状态
   * @param status
   */
  private fun updateCommitButtonStatus(status: Int) {
    // Only statuses 2 and 3 change the button; 0, 1 and any other value leave it untouched. The
    // 0x3 passed from the commit click lands in the review branch.
    when (status) {
      2 -> {
        mCommitBtn.text = resources.getString(R.string.str_upload_auth_status_fail)
        mCommitBtn.background = resources.getDrawable(R.drawable.shape_bg_buttom_normal)
        mCommitBtn.setTextColor(Color.parseColor(""))
        mCommitBtn.isClickable = false
      }
      3 -> {
        mCommitBtn.text = resources.getString(R.string.str_upload_auth_status_review)
        mCommitBtn.background = resources.getDrawable(R.drawable.shape_bg_buttom_normal)
        mCommitBtn.setTextColor(Color.parseColor(""))
        mCommitBtn.isClickable = false
      }
    }
  }

  /**
   * 加载证件上传示例照
   * @param url
   */
  private fun showExampleImage(url: String?) {
    // The image is half the screen width, with height = width / 1.647. For example, a 1080 px
    // screen gives a width of 540 and a height of 327, since 540 / 1.647 = 327.9 and toInt
    // truncates it.
    val width = DensityUtil.getScreenWidth(this) / 2
    val height = (width * 1.0f / 1.647f).toInt()

    PicLoader.loadPic(url, mAuthExampleImageView,
        R.drawable.user_avatar_rectangle_place_holder,
        width, height)
  }

  /**
   * url1 fills the facade slot and url2 the obverse slot. The default image and description views
   * are hidden so that only the loaded images show.
   */
  private fun showCardImages(url1: String?, url2: String?) {
    mDefaultFacadeImageView.visibility = View.GONE
    mFacadeDescTextView.visibility = View.GONE
    mFacadeImageView.visibility = View.VISIBLE
    ImageLoader.load(mFacadeImageView, url1, ImageRequest.CacheChoice.DEFAULT)

    mDefaultObverseImageView.visibility = View.GONE
    mObverseDescTextView.visibility = View.GONE
    mObverseImageView.visibility = View.VISIBLE
    ImageLoader.load(mObverseImageView, url2, ImageRequest.CacheChoice.DEFAULT)
  }

  /**
   * 更新提交按钮状态
   */
  private fun refreshCommitButtonBg() {
    AppLogger.info("UploadAuthActivity", "refreshCommitButtonBg: ")
    // Both flags are needed for the clickable look. Nothing in this class sets either flag back to
    // false, so the button's disabled state only ever comes from the else branch or from the
    // status handlers.
    if (facadeUploaded && obverseUploaded) {
      mCommitBtn.background = resources.getDrawable(R.drawable.shape_bg_buttom_clickable)
      mCommitBtn.setTextColor(resources.getColor(android.R.color.white))
      mCommitBtn.isClickable = true
    } else {
      mCommitBtn.background = resources.getDrawable(R.drawable.shape_bg_buttom_normal)
      mCommitBtn.setTextColor(Color.parseColor(""))
      mCommitBtn.isClickable = false
    }
  }

  /**
   * 上传图片
   */
  private fun uploadImage(paths: String) {
    // A missing file shows a toast and uploads nothing. Otherwise the slot is taken from
    // currentImageType at the moment the upload starts.
    val file = File(paths)
    if (!file.exists()) {
      ToastUtils.show(ContextUtils.getString(R.string.userhome_pic_noexsists))
      return
    }

    UploadHelper.uploadFile(paths, UploadCallback(currentImageType))
  }

  override fun onDestroy() {
    // Releases the engine initialised in onCreate and removes the listener registered there,
    // before the base class tears the activity down.
    EngineManager.getInstance().releaseEngine()
    EventManager.getInstance().unregister(2098, eventListener)
    super.onDestroy()
  }

  private fun setupTipsText() {
    // 注意事项
    val builder1 = SpannableString(resources.getString(R.string.str_upload_auth_tips1))
    // The first line gets an indent of 0 and every following line an indent of
    // DensityUtil.getDensityPixels(baseContext, 20f). The span covers the whole string, so the
    // wrapped lines of each tip line up after its first line; the same is done for all four tips.
    val standard1 = LeadingMarginSpan.Standard(0, DensityUtil.getDensityPixels(baseContext, 20f))
    builder1.setSpan(standard1, 0, builder1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    mTipsDescTextView1.text = builder1

    val builder2 = SpannableString(resources.getString(R.string.str_upload_auth_tips2))
    val standard2 = LeadingMarginSpan.Standard(0, DensityUtil.getDensityPixels(baseContext, 20f))
    builder2.setSpan(standard2, 0, builder2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    mTipsDescTextView2.text = builder2

    val builder3 = SpannableString(resources.getString(R.string.str_upload_auth_tips3))
    val standard3 = LeadingMarginSpan.Standard(0, DensityUtil.getDensityPixels(baseContext, 20f))
    builder3.setSpan(standard3, 0, builder3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    mTipsDescTextView3.text = builder3

    val builder4 = SpannableString(resources.getString(R.string.str_upload_auth_tips4))
    val standard4 = LeadingMarginSpan.Standard(0, DensityUtil.getDensityPixels(baseContext, 20f))
    builder4.setSpan(standard4, 0, builder4.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    mTipsDescTextView4.text = builder4
  }

  /**
   * A new callback is created for each upload, with the slot fixed at construction. The response
   * lands in the slot that was current when the upload began, whatever currentImageType is when
   * the response arrives.
   */
  inner class UploadCallback : Uploader.UploadCallback {

    private val type: Int

    constructor(type: Int) {
      this.type = type
    }

    /**
     * Unparseable JSON leaves json null and is treated as a failure. optInt returns 0 when
     * dm_error is absent, so a JSON body without that key counts as success. On success,
     * imageNetUrls stores the raw url value that commit sends, while the version resolved through
     * ImageUrlBuilder is used only for display.
     */
    override fun onResponse(code: Int, result: String) {
      var json: JSONObject? = null
      try {
        json = JSONObject(result)
      } catch (e: JSONException) {
        e.printStackTrace()
      }

      if (json != null && json.optInt("dm_error") == 0) {
        val imageUrl = json.optString("url")
        imageNetUrls.put(type, imageUrl)
        // URL处理
        val url = ImageUrlBuilder.resolveUrl(imageUrl)
        // Type 0 fills the facade views and type 1 the obverse views. Any other type is still
        // stored in imageNetUrls but changes no view.
        when (type) {
          0 -> {
            // 正面照
            ImageLoader.load(mFacadeImageView, url, ImageRequest.CacheChoice.DEFAULT)
            facadeUploaded = true
            mFacadeImageView.visibility = View.VISIBLE
            mFacadeDescTextView.visibility = View.GONE
            mDefaultFacadeImageView.visibility = View.GONE
            mFacadeContainer_no_pass.visibility = View.GONE
          }
          1 -> {
            // 证件正面或反面照
            obverseUploaded = true
            ImageLoader.load(mObverseImageView, url, ImageRequest.CacheChoice.DEFAULT)
            mObverseImageView.visibility = View.VISIBLE
            mObverseDescTextView.visibility = View.GONE
            mDefaultObverseImageView.visibility = View.GONE
            mObverseContainer_no_pass.visibility = View.GONE
          }
        }
      } else {
        // A rejected or unparseable response clears this slot's URL, so the commit check
        // imageNetUrls.size() == 2 fails until the slot is uploaded again.
        imageNetUrls.remove(type)
        ToastUtils.show(ContextUtils.getString(R.string.business_ft_uploadodcard_fail))
      }
      // Runs after both branches, so the button look is recomputed from the two flags after every
      // parsed or unparsed response.
      refreshCommitButtonBg()
    }

    /**
     * A transport failure clears the slot's URL and shows the same toast as a rejected response,
     * but does not call refreshCommitButtonBg.
     */
    override fun onFailure(code: Int, content: String, error: Throwable) {
      imageNetUrls.remove(type)
      ToastUtils.show(ContextUtils.getString(R.string.business_ft_uploadodcard_fail))
    }
  }

  companion object {
    /**
     * Passed as the third argument of PhotoSelector.select in the album path.
     */
    val cardAspectRatio = 0.625f
  }
}
