/*
 * Entry of the requested-song list holding the song id, title and singer, the main and vice
 * singers, and integer or string flags that the three helpers below turn into booleans.
 */
package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

/**
 * 用于已点列表.
 */
public class KtvMikeEntity implements ProguardKeep, Serializable {
  
 /**
   * 歌曲ID.
   */
  public String id;
  /**
   * 歌名.
   */
  public String name;
  /**
   * 歌手.
   */
  public String author;
  /**
   * 类型.
   */
  public int type;
  /**
   * 主唱.
   */
  public UserModel main;
  /**
   * 副唱.
   */
  public UserModel vice;
  /**
   * 主说唱 "A".
   */
  public String main_seg;

  /**
   * 1 marks the song now playing; read it through isCurrent.
   */
  public int current;
  public int duration;
  public int ask;
  public String zip_path;
  public int sing_type;
  public int new_ask_num;

  /**
   * 是否为当前歌曲.
   * @return 1为当前歌曲
   */
  public boolean isCurrent() {
    // Any value other than 1, including the default 0, counts as not current.
    return current == 1;
  }
  
  /**
   * 是否单人歌曲
   * @return 1为单人
   */
  public boolean isSingle() {
    // Only 1 counts as single; 0 or 2 return false.
    return sing_type == 1;
  }
  
  /**
   * 是否A声部为主.
   *
   * @return A为主
   */
  public boolean isASec() {
    // Calling equalsIgnoreCase on the literal makes a null main_seg return false, while both "A"
    // and "a" return true.
    return "A".equalsIgnoreCase(main_seg);
  }
  
}
