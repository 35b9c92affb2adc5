package com.quavatro.cyvozo.common.widget.floatingview;

/**
 * Told when the floating window was dragged and snapped to a screen edge (true) or moved off it.
 */
public interface FloatingListener {
    void onFloatingStateChanged(boolean isMoveToEdge);
}
