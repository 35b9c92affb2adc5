// Stand-in for meelivevideo's FastVideoEditor, the editor that plays a clip through the Meishe
// engine (com.meicam.sdk, not served; the class was never in the first commit). It shows its
// preview in the live window it is given; with no engine there is no clip, so the play position
// and the duration stay 0 (callers skip progress for a zero duration).
package com.quavatro.meelivevideo.meishe;

import com.meicam.sdk.NvsLiveWindow;

public class FastVideoEditor {

    private NvsLiveWindow liveWindow;

    /** Shows the preview in this window from now on. */
    public void resetLiveWindow(NvsLiveWindow liveWindow) {
        this.liveWindow = liveWindow;
    }

    /** Play position of the clip, in milliseconds. */
    public long getCurrentPlayPos() {
        return 0L;
    }

    /** Length of the clip, in milliseconds. */
    public long getDurtion() {
        return 0L;
    }
}
