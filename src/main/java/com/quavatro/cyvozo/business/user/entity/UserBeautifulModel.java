/*
 * BaseModel subclass carrying only one public label string.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserBeautifulModel extends BaseModel {

    public String label;

}
