/*
 * Stores a Context and creates a Handler bound to the main looper; nothing else is done with them.
 */
package com.quavatro.cyvozo.mechanism.localimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ImageScanner {
    private Context context;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageScanner(Context context) {
        this.context = context;
    }
}
