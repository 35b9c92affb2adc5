/*
 * Stand-in for the LinkedME SDK (com.microquation.linkedme.android, not served): the shared content
 * of a link. No LinkedME server makes short links here, so generateShortUrl answers with an error
 * and an empty link.
 */
package com.microquation.linkedme.android.indexing;

import android.content.Context;

import com.microquation.linkedme.android.callback.LMLinkCreateListener;
import com.microquation.linkedme.android.log.LMErrorCode;
import com.microquation.linkedme.android.util.LinkProperties;

public class LMUniversalObject {
    public LMUniversalObject setTitle(String title) {
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, LMLinkCreateListener listener) {
        if (listener != null) {
            listener.onLinkCreate("", new LMErrorCode("LinkedME short links are not available"));
        }
    }
}
