package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.model.BaseModel;

import java.util.List;

/**
 * Response carrying the requested-song list as KtvMikeEntity entries.
 */
public class RspKtvMikeListEntity extends BaseModel {
    public List<KtvMikeEntity> data;
}
