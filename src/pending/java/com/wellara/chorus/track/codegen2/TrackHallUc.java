package com.wellara.chorus.track.codegen2;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.e;

/**
 * Has no fields, so an instance carries nothing beyond its type and annotation.
 */
@e(a = LogType.Click, b = false, c = "hall_uc", d = false)
public class TrackHallUc implements ProguardKeep{

}
