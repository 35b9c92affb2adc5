package com.quavatro.cyvozo.business.main.ui;

/**
 * Declares no methods; subclasses implement everything PtrHandler requires.
 */
public abstract class MainPtrHandler implements in.srain.cube.views.ptr.PtrHandler {
    private static final String TAG = MainPtrHandler.class.getSimpleName();
}
