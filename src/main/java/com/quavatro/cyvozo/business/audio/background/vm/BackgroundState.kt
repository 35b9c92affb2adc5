/*
 * Closed set of states a background load can publish.
 */
package com.quavatro.cyvozo.business.audio.background.vm

sealed class BackgroundState
