/*
 * Recommended tag with an id and a name, as held by HomeRecommendTagManager; selected defaults to
 * 0.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class HomeRecommendTagModel implements ProguardKeep {

    public int tagid;
    public String tag_name;


    public int selected = 0;

    public HomeRecommendTagModel(int tagid, String tag_name){
        this.tagid = tagid;
        this.tag_name = tag_name;
    }

    /**
     * Gson runs this constructor, so selected stays 0 when it is absent from the JSON.
     */
    public HomeRecommendTagModel(){

    }
}
