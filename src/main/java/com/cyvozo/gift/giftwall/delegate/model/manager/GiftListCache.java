/*
 * Two-level store of gift lists keyed by track code: an in-memory map backed by Pickles
 * persistence under CachePaths.giftWallPath. The constructor and saveGiftList are package-private,
 * so only classes in this package can create the cache and write to it.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager;

import com.google.gson.reflect.TypeToken;
import com.cyvozo.gift.common.CachePaths;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.quavatro.cyvozo.mechanism.config.Pickles;

import java.util.HashMap;
import java.util.Map;

public class GiftListCache {
	private Map<String, GiftListModel> cache;

	GiftListCache() {
	}
	
	/**
	 * Creates the map on first use, then writes the whole map to storage on every save, not just
	 * the changed entry.
	 */
	void saveGiftList(String trackCode, GiftListModel list) {
		if (cache == null) {
			cache = new HashMap<String, GiftListModel>();
		}
		cache.put(trackCode, list);
		Pickles.getDefaultPickle().put(CachePaths.giftWallPath, cache).apply();
	}
	
	/**
	 * Reads storage only when the memory map is missing or empty. A stored map is adopted even if
	 * it is empty. Returns null when neither level holds anything or the key is absent.
	 */
	public GiftListModel getGiftList(String trackCode) {
		Map<String, GiftListModel> tmpCache = cache;
		if (cache == null || cache.size() == 0) {
			// 内存中没有数据时从本地缓存读取
			tmpCache = (Map<String, GiftListModel>) Pickles.getDefaultPickle().get(CachePaths.giftWallPath,
					new TypeToken<Map<String, GiftListModel>>() {
					}.getType());
			if (tmpCache != null) {
				cache = tmpCache;
			}
		}
		if (cache == null) return null;
		return cache.size() > 0 ? cache.get(trackCode) : null;
	}
}
