package com.quavatro.cyvozo.mechanism.user.resource.ranklevel;

import java.io.Serializable;

/**
 * The badge pictures of one user level: blk for male, glk for female users.
 */
public class RankLevelModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int level;
    public String blk;
    public String glk;
}
