/*
 * Deserialized result holding a nested Rights object. Its fans_manager_entry JSON object carries
 * the url that getFansEnterUrl reads, and the method returns null when that entry is absent.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.google.gson.JsonObject;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 进群跳转URL配置等信息
 */

public class FansEnterResultModel extends BaseModel {
    public Rights rights;

    public class Rights extends BaseModel {
        public JsonObject fans_manager_entry;

        public String getFansEnterUrl(){
            if(fans_manager_entry == null) return null;
            return fans_manager_entry.get("url").getAsString();
        }
    }
}
