// Stand-in for a BannerViewPager helper (com.zhpan.bannerview.transform, not served by any
// registry; its public name is not known, so it keeps the name the code uses): dp to px.
package com.zhpan.bannerview.transform;

import android.content.res.Resources;

public final class a_2 {

    private a_2() {
    }

    /** dp to px with the system display density, rounded to the nearest pixel. */
    public static int a(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
