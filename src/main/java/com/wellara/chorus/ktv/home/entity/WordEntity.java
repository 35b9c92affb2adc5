/*
 * Response model that adds a single text string to BaseModel.
 */
package com.wellara.chorus.ktv.home.entity;

import com.wellara.chorus.model.BaseModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class WordEntity extends BaseModel implements ProguardKeep{
    public String text;
}
