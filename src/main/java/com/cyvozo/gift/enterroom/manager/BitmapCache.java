/*
 * Looks up bitmaps by resource id in a ConcurrentHashMap, and get returns null when an id has no
 * entry.
 */
package com.cyvozo.gift.enterroom.manager;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache {
  private final Map<Integer, Bitmap> bitmaps = new ConcurrentHashMap<>();

  public Bitmap get(int resId) {
    return bitmaps.get(resId);
  }
}
