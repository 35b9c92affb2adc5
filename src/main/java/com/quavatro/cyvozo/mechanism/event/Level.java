package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted from the settings screen after logging out (level 3).
 */
public class Level {
    public int level;

    public Level(int level) {
        this.level = level;
    }
}
