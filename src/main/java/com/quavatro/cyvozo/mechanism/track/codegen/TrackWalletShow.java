/*
 * Wallet show event, declared as a Visit log with isRealTime false; it has no fields, so the
 * annotation alone describes it.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;

@Track(md_eid = "my_wallet_show", md_etype = LogType.Visit, isRealTime = false)
public class TrackWalletShow implements ProguardKeep {
}
