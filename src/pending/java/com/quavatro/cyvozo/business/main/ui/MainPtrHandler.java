package com.quavatro.cyvozo.business.main.ui;

/**
 * Declares no methods; subclasses implement everything b_2 requires.
 */
public abstract class MainPtrHandler implements in.srain.cube.views.ptr.b_2 {
    private static final String TAG = MainPtrHandler.class.getSimpleName();
}
