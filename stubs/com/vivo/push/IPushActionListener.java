/* Stand-in for the vivo push SDK (com.vivo.push, not served): result of turnOnPush/turnOffPush, 0 = success. */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
