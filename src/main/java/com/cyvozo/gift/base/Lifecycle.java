/*
 * Pause, resume, stop and destroy callbacks; WeakRefHolder implements onDestroy.
 */
package com.cyvozo.gift.base;

public interface Lifecycle {

    void onDestroy();

    void onPause();

    void onStop();

    void onResume();
}
