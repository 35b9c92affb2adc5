/*
 * BaseModel holding user ids as a boxed Integer array, so entries may be null.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class ForbidListEntity extends BaseModel {
    public Integer[] forbid_uids;
}
