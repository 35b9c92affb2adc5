/*
 * Payload model for a link-apply list: a total count plus the applicant entries, each held as a
 * LinkApplyUserEntity.
 */
package com.quavatro.cyvozo.business.audio.club.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class LinkApplyListEntity extends BaseModel implements ProguardKeep{
    public int total;
    public List<LinkApplyUserEntity> list;

}
