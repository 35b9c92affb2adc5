/*
 * Carries a parsed update-check result together with its download info as one object; the
 * constructor only stores both references as given.
 */
package com.quavatro.cyvozo.appupdate.event;

import com.quavatro.cyvozo.appupdate.entity.UpdateModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.network.download.DownloadInfo;

public class UpdateEvent implements ProguardKeep {
    public UpdateModel updateModel;
    public DownloadInfo rspDownloadInfo;

    public UpdateEvent(UpdateModel updateModel, DownloadInfo rspDownloadInfo) {
        this.updateModel = updateModel;
        this.rspDownloadInfo = rspDownloadInfo;
    }
}
