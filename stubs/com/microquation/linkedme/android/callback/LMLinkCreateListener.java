/* Stand-in for the LinkedME SDK (com.microquation.linkedme.android, not served): result of creating a short link. */
package com.microquation.linkedme.android.callback;

import com.microquation.linkedme.android.log.LMErrorCode;

public interface LMLinkCreateListener {
    void onLinkCreate(String url, LMErrorCode error);
}
