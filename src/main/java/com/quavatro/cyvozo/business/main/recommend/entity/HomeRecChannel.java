/*
 * Serializable channel holder: tab key, cover-style resource elements, link, name and the live
 * models listed under it.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeRecChannel implements Serializable {
    public String tab_key;
    public ArrayList<CoverElement> resource;
    public String link;
    public String name;
    public ArrayList<LiveModel> cards;
}
