/*
 * Response model whose data is the declaration text as a single string.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class HomeBroadcastDeclaredModel extends BaseModel {

    /**
     * 声明文字
     */
    public String data;

}
