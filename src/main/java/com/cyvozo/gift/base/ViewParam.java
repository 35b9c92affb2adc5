/*
 * Shared ViewParam plus a source-page type field that defaults to 1.
 */
package com.cyvozo.gift.base;

public class ViewParam extends com.quavatro.cyvozo.common.widget.ViewParam {
    // 上页来源ID
    public int peerType = 1;
}
