package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.model.BaseModel;

import java.util.List;

/**
 * Song list response; unlike its parent-package namesake, it carries no paging fields.
 */
public class RspKtvLoadMoreSongEntity extends BaseModel {
  public List<KtvSongInfoEntity> data;
}
