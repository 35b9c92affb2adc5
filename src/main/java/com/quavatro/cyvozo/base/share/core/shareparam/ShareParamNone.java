package com.quavatro.cyvozo.base.share.core.shareparam;

/**
 * {@link ShareParamNone} 表示不携带参数
 */
public class ShareParamNone extends ShareParam {
}
