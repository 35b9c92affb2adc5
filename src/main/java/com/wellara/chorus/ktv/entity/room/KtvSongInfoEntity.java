/*
 * One song in a catalogue or search list, with its id, title, singer, type, selection state,
 * status, and lyric, zip and drc paths.
 */
package com.wellara.chorus.ktv.entity.room;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class KtvSongInfoEntity implements ProguardKeep {
  /**
   * 歌曲ID.
   */
  public int id;
  /**
   * 歌名.
   */
  public String name;
  /**
   * 歌手.
   */
  public String author;
  /**
   * 类型（2双人）.
   */
  public int type;

  /**
   * 是否被选择
   */
  public int currentState = 0;
  /**
   * 状态.
   */
  public int status;
  /**
   * 歌词地址.
   */
  public String lyric;
  /**
   * 音文件
   */
  public String zip_path;

  public String drc_path;
  public long duration;

  public String first_letter;
  public int topic_id;

  public int NameLen;
  public int AuthorLen;

  //是否是二重唱
  public boolean isTwins() {
    // Only type 2 counts as a duet, so type 1 or the default 0 returns false.
    return type == 2;
  }

}
