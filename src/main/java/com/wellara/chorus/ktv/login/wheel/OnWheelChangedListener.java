package com.wellara.chorus.ktv.login.wheel;

/**
 * Told the new current item each time a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(int newValue);
}
