/*
 * Holds one integer flag telling whether echo cancellation is supported.
 */
package com.wellara.chorus.ktv.entity;

import com.wellara.chorus.model.BaseModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 回声消除支持实体
 */

public class EchoCancelSupportEntity extends BaseModel implements ProguardKeep {
    /**
     * Zero means supported; the field below also starts at 0 until something assigns it.
     */
    public static final int SUPPORT_ECO_SUPPORT = 0;//支持回声消除

    /**
     * 是否支持
     */
    public int echo_cancellation = 0;

}
