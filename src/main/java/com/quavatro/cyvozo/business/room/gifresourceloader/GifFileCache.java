/*
 * Points a FileCache at the GIF storage directory, so cached GIF files are kept under
 * StorageDirs.getGifDir().
 */
package com.quavatro.cyvozo.business.room.gifresourceloader;

import android.content.Context;

import com.quavatro.cyvozo.common.fileloader.FileCache;
import com.quavatro.cyvozo.common.storage.StorageDirs;

public class GifFileCache extends FileCache {
    public GifFileCache(Context context) {
        super(context);
    }

    @Override
    public String getDirPath() {
        return StorageDirs.getGifDir();
    }
}
