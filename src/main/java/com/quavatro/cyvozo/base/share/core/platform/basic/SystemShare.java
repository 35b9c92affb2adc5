/*
 * Sends the title and content through the Android app chooser as a plain-text ACTION_SEND intent.
 * It keeps the Activity itself as context so it can start the chooser, and tells the listener when
 * no activity can handle the intent.
 */
package com.quavatro.cyvozo.base.share.core.platform.basic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.quavatro.cyvozo.base.share.core.ShareException;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.platform.PlatformShare;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;

/**
 * 系统分享 <br/>
 */
public class SystemShare extends PlatformShare {

    public SystemShare(Activity context, ShareListener listener) {
        super(context, listener);
    }

    private Intent buildIntent(String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The title goes in EXTRA_SUBJECT and the content in EXTRA_TEXT; the text/plain type lets
        // apps that accept plain text appear in the list.
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");

        return intent;
    }

    @Override
    public ShareTarget getTarget() {
        return ShareTarget.SYSTEM;
    }

    @Override
    public void share(final ShareParam sp) {
        super.share(sp);
        // Wrapping the intent in a chooser makes the system show the app picker instead of using a
        // remembered default.
        Intent i = Intent.createChooser(buildIntent(sp.getTitle(), sp.getContent()), "");
        try {
            // getContext() is the Activity because needsActivity returns true, so no new-task flag
            // is needed.
            getContext().startActivity(i);
        } catch (ActivityNotFoundException e) {
            ShareListener listener = getListener();
            if (listener != null) {
                // Code 202 goes to the listener unchanged.
                listener.onError(getTarget(), 202, new ShareException("activity not found"));
            }
        }
    }

    @Override
    public boolean isDirect() {
        return true;
    }

    @Override
    protected boolean needsActivity() {
        return true;
    }
}
