package com.quavatro.cyvozo.business.commercial.gain.ui

import android.graphics.Bitmap

import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.image.BitmapUtils

import rx.d_2
import rx.j

class SaveBitmapOnSubscribe : d_2.a_2<String> {
  private val bitmap: Bitmap
  private val path: String

  constructor(path: String, bitmap: Bitmap) {
    this.path = path
    this.bitmap = bitmap
  }

  override fun call(subscriber: j<in String>) {
    saveBitmapAndEmit(subscriber)
  }

  fun saveBitmapAndEmit(subscriber: j<in String>) {
    AppLogger.info("UploadAuthActivity", "saveBitmap1: $subscriber")
    BitmapUtils.saveBitmap(path, bitmap)

    subscriber.onNext(path)
  }
}
