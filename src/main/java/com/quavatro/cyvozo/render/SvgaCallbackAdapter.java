/*
 * Being abstract, it is only usable through a subclass; onPause, onStep, onFinished and onRepeat
 * do nothing unless overridden.
 */
package com.quavatro.cyvozo.render;

import com.opensource.svgaplayer.SVGACallback;

/**
 * 回调的空实现，子类按需覆写
 */
public abstract class SvgaCallbackAdapter implements SVGACallback {
    @Override
    public void onPause() {
    }

    @Override
    public void onStep(int frame, double percentage) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onRepeat() {

    }
}
