// Stand-in for the Meishe SDK's NvsLiveWindow (com.meicam.sdk, not served by any registry): the
// view the Meishe engine shows its preview in. The stand-in engine renders nothing into it.
package com.meicam.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class NvsLiveWindow extends TextureView {

    public NvsLiveWindow(Context context) {
        super(context);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
