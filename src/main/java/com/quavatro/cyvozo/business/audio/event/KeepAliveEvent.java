/*
 * Wraps the result of a keep-alive as an error code and text; 0 means success.
 */
package com.quavatro.cyvozo.business.audio.event;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class KeepAliveEvent implements ProguardKeep {

    //0 | 成功
    public int err;
    public String content;

    public KeepAliveEvent(String content, int err) {
        this.err = err;
        this.content = content;
    }

    /**
     * Matches only the exact code 601, not a range.
     */
    public boolean isError601() {
        return err == 601;
    }

    public boolean isSucces() {
        return this.err == 0;
    }
}
