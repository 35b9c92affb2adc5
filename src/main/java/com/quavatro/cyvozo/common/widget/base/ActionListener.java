package com.quavatro.cyvozo.common.widget.base;

/**
 * The user asked for the action of a state view (e.g. retry after an error).
 */
public interface ActionListener {
    void onAction();
}
