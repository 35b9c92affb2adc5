/*
 * Declares an empty class with no members, state or behavior.
 */
package com.quavatro.cyvozo.business.audio.event

class AudioEventHolder
