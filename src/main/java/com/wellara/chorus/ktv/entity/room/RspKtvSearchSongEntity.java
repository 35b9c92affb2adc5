package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.model.BaseModel;

import java.util.List;

/**
 * Search result page of songs, with offset and has_more for fetching further pages.
 */
public class RspKtvSearchSongEntity extends BaseModel {
  public int offset;
  public int has_more;

  public List<KtvSongInfoEntity> data;
}
