/*
 * A lazily created singleton listing the splash and launch-video directories. On an io thread it
 * makes sure each one exists and contains an empty .nomedia file, which tells Android's media
 * scanner to skip that folder.
 */
package com.cyvozo.gift.common;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.storage.StorageDirs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 音视频文件夹下屏蔽媒体显示
 */

public class NoMediaDirs {

    public ArrayList<String> dirs;

    private NoMediaDirs() {
        initDirs();
    }

    /**
     * Holder idiom: the JVM initialises INSTANCE once, on the first getInstance call, without
     * explicit locking.
     */
    private static class InstanceHolder {
        private static final NoMediaDirs INSTANCE = new NoMediaDirs();
    }

    public static final NoMediaDirs getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initDirs() {
        dirs = new ArrayList<String>();
        dirs.add(StorageDirs.getSplashDir());
        dirs.add(StorageDirs.getLaunchVideoDir());
    }

    public void createNoMediaAsync() {
        RxExecutors.Io.submit(new Runnable() {
            @Override
            public void run() {
                // The paths are read once, when the singleton is built; null or empty entries are
                // skipped.
                for (String dir : dirs) {
                    if (StringUtils.isEmpty(dir)) {
                        continue;
                    }
                    createNoMedia(dir);
                }
            }
        });
    }

    /**
     * synchronized, so overlapping createNoMediaAsync runs do not work on the same directory at
     * once. An existing .nomedia file returns early, and a creation failure is only printed.
     */
    private synchronized void createNoMedia(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File noMediaFile = new File(dir + "/.nomedia");
        if (noMediaFile.exists() && noMediaFile.isFile()) {
            return;
        }

        try {
            noMediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
