/*
 * An abstract Lifecycle holder that keeps its target only through a weak reference. getTarget
 * returns null before setTarget, after the target is collected, or after onDestroy clears the
 * reference. Subclasses supply the other callbacks.
 */
package com.cyvozo.gift.base;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

@Deprecated
public abstract class WeakRefHolder<T> implements Lifecycle {

    private Reference<T> ref = null;

    public void setTarget(T target) {
        this.ref = new WeakReference<>(target);
    }

    public T getTarget() {
        if (null != this.ref) {
            return this.ref.get();
        }

        return null;
    }

    private void clearTarget() {
        if (this.ref != null) {
            ref.clear();
            ref = null;
        }
    }

    @Override
    public void onDestroy() {
        this.clearTarget();
    }
}
