/*
 * Gives the inherited FileCache behaviour its storage location by returning the lyric directory
 * from StorageDirs.getLyricDir().
 */
package com.quavatro.cyvozo.business.room.acco.lyricloader;

import android.content.Context;

import com.quavatro.cyvozo.common.fileloader.FileCache;
import com.quavatro.cyvozo.common.storage.StorageDirs;

public class LrcFileCache extends FileCache {

    public LrcFileCache(Context context) {
        super(context);
    }

    @Override
    public String getDirPath() {
        return StorageDirs.getLyricDir();
    }
}
