/*
 * Declares one callback receiving a list position and a boolean flag.
 */
package com.quavatro.cyvozo.common.widget.listener;

public interface SectionChangeListener {
    void onPositionChanged(int position, boolean from);
}
