/*
 * Response model with two flags: whether the session has expired and whether it is about to
 * expire.
 */
package com.wellara.chorus.ktv.home.entity;

import com.wellara.chorus.model.BaseModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 检查 session 是否过期 的实体
 */

public class CheckSessionEntity extends BaseModel implements ProguardKeep{
    public boolean is_expire;
    public boolean is_pre_expire;
}
