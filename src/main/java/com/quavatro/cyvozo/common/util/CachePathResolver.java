package com.quavatro.cyvozo.common.util;

import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.network.utils.CacheKeyUtils;

/**
 * Local cache file of an image url: a file in the image folder named after the url, so a file
 * saved under this path (e.g. a just uploaded portrait) is found again for the same url. The two
 * numbers are part of the name: the same url with other numbers gets another file.
 */
public class CachePathResolver {
    private final String url;
    private final int group;
    private final int variant;

    public CachePathResolver(String url, int group, int variant) {
        this.url = url == null ? "" : url;
        this.group = group;
        this.variant = variant;
    }

    /**
     * The folder is created if missing; the file itself is not.
     */
    public String getPath() {
        String dir = StorageDirs.getNewImageDir();
        StorageDirs.ensureDirectory(dir);
        return dir + CacheKeyUtils.encode(url) + "_" + group + "_" + variant;
    }
}
