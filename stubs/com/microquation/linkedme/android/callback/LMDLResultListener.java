/* Stand-in for the LinkedME SDK (com.microquation.linkedme.android, not served): deep-link result listener; subclasses call super.dlResult. */
package com.microquation.linkedme.android.callback;

import android.content.Intent;

import com.microquation.linkedme.android.log.LMErrorCode;

public class LMDLResultListener {
    public void dlResult(Intent intent, LMErrorCode error) {
    }
}
