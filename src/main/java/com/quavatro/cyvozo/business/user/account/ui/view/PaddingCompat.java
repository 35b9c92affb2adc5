/*
 * Returns a view's start and end padding by choosing a strategy once, in the static initializer,
 * from the running SDK level: layout-direction-aware getters on newer versions, plain left and
 * right getters on older ones. The two static methods just delegate to whichever strategy was
 * chosen.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.os.Build;
import android.view.View;

class PaddingCompat {

    private interface PaddingStrategy {
        int getStartPadding(View view);

        int getEndPadding(View view);
    }

    /**
     * Maps start to left and end to right, so the values are not mirrored in right-to-left
     * layouts.
     */
    private static class PaddingLegacy implements PaddingStrategy {

        @Override
        public int getStartPadding(View view) {
            return view.getPaddingLeft();
        }

        @Override
        public int getEndPadding(View view) {
            return view.getPaddingRight();
        }
    }

    private static class PaddingApi17 extends PaddingLegacy {

        @Override
        public int getStartPadding(View view) {
            return view.getPaddingStart();
        }

        @Override
        public int getEndPadding(View view) {
            return view.getPaddingEnd();
        }
    }

    private static PaddingStrategy strategy;

    static {
        // JELLY_BEAN_MR1 is API 17, the level where getPaddingStart and getPaddingEnd became
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            strategy = new PaddingApi17();
        } else {
            strategy = new PaddingLegacy();
        }
    }

    static int getStartPadding(View view) {
        return strategy.getStartPadding(view);
    }

    static int getEndPadding(View view) {
        return strategy.getEndPadding(view);
    }
}
