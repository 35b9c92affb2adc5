package com.quavatro.cyvozo.business.imchat.manager;

import com.quavatro.cyvozo.business.imchat.entity.body.AudioFileDownloadModel;

/**
 * Told when the file of a voice message has been downloaded, or could not be.
 */
public interface AudioDownloadListener {

    void onDownloadSuccess(AudioFileDownloadModel model);

    void onDownloadFailed(AudioFileDownloadModel model);
}
