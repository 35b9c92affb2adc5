/*
 * Eagerly created single instance that answers bitmap requests by resource id from its own
 * BitmapCache, and returns null when nothing is stored for that id.
 */
package com.cyvozo.gift.enterroom.manager;

import android.graphics.Bitmap;

/**
 * 进场资源 Bitmap 的获取入口。
 */
public class EnterRoomBitmapManager {
  public static final String TAG = EnterRoomBitmapManager.class.getSimpleName();

  private static final EnterRoomBitmapManager instance = new EnterRoomBitmapManager();
  private BitmapCache cache = new BitmapCache();

  private EnterRoomBitmapManager() {
  }

  public static EnterRoomBitmapManager getInstance() {
    return instance;
  }

  public Bitmap getBitmap(int resId) {
    return cache.get(resId);
  }
}
