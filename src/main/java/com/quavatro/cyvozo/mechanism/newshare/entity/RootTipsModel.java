/*
 * Model for the tips response: two domain lists on top of the fields BaseModel provides.
 */
package com.quavatro.cyvozo.mechanism.newshare.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class RootTipsModel extends BaseModel {

    /**
     * Copied into TemplateManager only when non-empty.
     */
    public ArrayList<String> safe_web_domain;

    public ArrayList<String> ignore_web_domain;

}
