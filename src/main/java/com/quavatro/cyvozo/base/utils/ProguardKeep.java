package com.quavatro.cyvozo.base.utils;

/**
 * Marker for classes whose names and members must survive shrinking (models read by Gson, reflection targets).
 */
public interface ProguardKeep {
}
