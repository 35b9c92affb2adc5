/*
 * One song tab with its id and name, a page of songs, and has_more and offset for the next page.
 */
package com.wellara.chorus.ktv.entity.room;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

public class KtvSongTabEntity implements ProguardKeep {

  public String id;
  public String name;
  public int has_more;
  public int offset;
  public List<KtvSongInfoEntity> songs;

}
