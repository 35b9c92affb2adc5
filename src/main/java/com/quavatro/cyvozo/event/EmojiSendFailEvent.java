/*
 * Has no fields, so only its type tells receivers anything.
 */
package com.quavatro.cyvozo.event;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class EmojiSendFailEvent implements ProguardKeep {
}
