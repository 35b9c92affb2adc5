/*
 * Response page of songs loaded on demand, with a has_more flag and the next offset.
 */
package com.wellara.chorus.ktv.entity;

import com.wellara.chorus.ktv.entity.room.KtvSongInfoEntity;
import com.wellara.chorus.model.BaseModel;

import java.util.List;

public class RspKtvLoadMoreSongEntity extends BaseModel {
    public int has_more;
    public int offset;
    public List<KtvSongInfoEntity> data;
}
