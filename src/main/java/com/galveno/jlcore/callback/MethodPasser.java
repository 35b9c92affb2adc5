package com.galveno.jlcore.callback;

/**
 * Hands a step's result values on to the next step.
 */
public interface MethodPasser {
    void onPass(Object... values);
}
