/*
 * State posted while a first page of backgrounds loads.
 */
package com.quavatro.cyvozo.business.audio.background.vm

class BackgroundLoadingState: BackgroundState()
