/*
 * When subscribed, writes the bitmap to its path with BitmapUtils.saveBitmap and then emits that
 * same path once through onNext. A subscriber therefore receives the file location only after the
 * write call has returned.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui

import android.graphics.Bitmap

import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.image.BitmapUtils

import rx.Observable
import rx.Subscriber

class SaveBitmapOnSubscribe : Observable.OnSubscribe<String> {
  private val bitmap: Bitmap
  private val path: String

  constructor(path: String, bitmap: Bitmap) {
    this.path = path
    this.bitmap = bitmap
  }

  override fun call(subscriber: Subscriber<in String>) {
    saveBitmapAndEmit(subscriber)
  }

  fun saveBitmapAndEmit(subscriber: Subscriber<in String>) {
    AppLogger.info("UploadAuthActivity", "saveBitmap1: $subscriber")
    BitmapUtils.saveBitmap(path, bitmap)

    subscriber.onNext(path)
  }
}
