/*
 * Carries a download action code and a percentage; InstallPackageActivity posts 4 on failure and 5
 * after starting the installer.
 */
package com.quavatro.cyvozo.appupdate.event;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * App更新的进度更新事件
 */

public class DownloadProgressEvent implements ProguardKeep {
    public int action;
    public int progress;

    public DownloadProgressEvent(int action, int progress) {
        this.action = action;
        this.progress = progress;
    }
}
