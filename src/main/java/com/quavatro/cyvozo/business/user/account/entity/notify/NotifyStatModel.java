/*
 * BaseModel subclass whose only payload is one integer stat field.
 */
package com.quavatro.cyvozo.business.user.account.entity.notify;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class NotifyStatModel extends BaseModel {
    public int stat;

}
