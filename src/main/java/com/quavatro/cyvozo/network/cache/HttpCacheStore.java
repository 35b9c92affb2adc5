/*
 * Keeps one file-backed cache, created lazily under the app's files directory, behind static put
 * and get calls.
 */
package com.quavatro.cyvozo.network.cache;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.network.http.NetworkInitializer;

public class HttpCacheStore {

	/**
	 * Memoized, then synchronized: the first put or get builds the FileCache from
	 * NetworkInitializer's app context, so that context must be available by then, and every later
	 * call reuses that same instance.
	 */
	private static final Supplier<com.quavatro.cyvozo.network.utils.FileCache> cacheSupplier = Suppliers.synchronizedSupplier(Suppliers
	        .memoize(new Supplier<com.quavatro.cyvozo.network.utils.FileCache>() {

		        public com.quavatro.cyvozo.network.utils.FileCache createCache() {
			        String dir = getCacheDir(NetworkInitializer.getAppContext());

			        return new com.quavatro.cyvozo.network.utils.FileCache(new java.io.File(dir));
		        }

		        @Override
		        public com.quavatro.cyvozo.network.utils.FileCache get() {
			        return createCache();
		        }
	        }));

	public static String getCacheDir(Context ctx) {
		return ctx.getFilesDir().getAbsolutePath().concat("HttpCache");
	}

	/**
	 * Reads and writes both go through the supplier, so whichever call comes first creates the
	 * cache.
	 */
	public static void put(String key, String value) {
		cacheSupplier.get().put(key, value);
	}

	public static String get(String key) {
		return cacheSupplier.get().get(key);
	}
}
