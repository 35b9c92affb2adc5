/*
 * Update check result: whether a newer version exists and the URL to download it from.
 */
package com.wellara.chorus.ktv.home.entity;

import com.wellara.chorus.model.BaseModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class UpdateEntity extends BaseModel implements ProguardKeep{
    public boolean update_status;
    public String update_url;
}
