/*
 * Pairs a message id with a file link as a serializable value whose equality and hash depend only
 * on the id, so two models with the same id but different links count as equal.
 */
package com.quavatro.cyvozo.business.imchat.entity.body;

import java.io.Serializable;

public class AudioFileDownloadModel implements Serializable {
    public long audioMsgId;
    public String full_link;


    public AudioFileDownloadModel(long msgId, String file) {
        audioMsgId = msgId;
        full_link = file;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioFileDownloadModel)) return false;

        AudioFileDownloadModel that = (AudioFileDownloadModel) o;

        if (audioMsgId != that.audioMsgId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits: id 4294967298 (high half 1, low half 2) gives 1 ^ 2 =
        // 3.
        return (int) (audioMsgId ^ (audioMsgId >>> 32));
    }
}
