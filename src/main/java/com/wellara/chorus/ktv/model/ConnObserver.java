package com.wellara.chorus.ktv.model;

import android.os.Bundle;
import android.view.View;

/**
 * A helper that follows the lifecycle of the KTV room screen; each step it does not need is a
 * no-op.
 */
public interface ConnObserver {
    default void onCreate() {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onViewCreated(View view) {
    }

    default void onActivityCreated(Bundle savedInstanceState) {
    }

    /**
     * The room's views were found in rootView.
     */
    default void onInitView(View rootView) {
    }
}
