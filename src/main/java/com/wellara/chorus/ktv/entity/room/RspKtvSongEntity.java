package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.model.BaseModel;

import java.util.List;

/**
 * Response listing song tabs, each with its own page of songs.
 */
public class RspKtvSongEntity extends BaseModel {
  public List<KtvSongTabEntity> data;
}
