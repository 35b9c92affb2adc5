/*
 * Gives the inherited FileCache behaviour its storage location by returning the directory from
 * StorageDirs.getDrcDir().
 */
package com.quavatro.cyvozo.business.room.acco.drcloader;

import android.content.Context;

import com.quavatro.cyvozo.common.fileloader.FileCache;
import com.quavatro.cyvozo.common.storage.StorageDirs;

public class DrcFileCache extends FileCache {

    public DrcFileCache(Context context) {
        super(context);
    }

    @Override
    public String getDirPath() {
        return StorageDirs.getDrcDir();
    }
}
