/*
 * Response model extending BaseModel whose nested Data object carries an int type and a LiveModel
 * named info.
 */
package com.wellara.chorus.ktv.home.entity;

import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.model.BaseModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class AnalysisWordEntity extends BaseModel implements ProguardKeep{
    public Data data;

    public static class Data implements ProguardKeep{
        public int type;
        public LiveModel info;
    }

}
